/*
 * Application base that gets its configuration from the subclass, wires it into the shared
 * singletons, and reports crashes in production. onCreate installs this object as the default
 * uncaught-exception handler only when isProd() is true, then runs BbgConfigCommon.init and
 * MyUtils.init. On a crash it flattens the trace, posts it as a form to the crash path, pauses,
 * and kills its own process.
 */
package com.seldevan.common.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;

import org.json.JSONObject;

public abstract class BbgApplication extends Application implements Thread.UncaughtExceptionHandler {

	@Override
	public void onCreate() {
		super.onCreate();

		BbgConfigCommon config = getBbgConfig();

		if (config.isProd()) {
			// 异常捕捉开启
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		BbgConfigCommon.init(this, config);
		MyUtils.init(this.getResources());
	}

	protected abstract BbgConfigCommon getBbgConfig();

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The trace becomes one comma-separated line, e.g.
		// "java.lang.NullPointerException,com.a.B-run-42".
		StringBuilder sbEx = new StringBuilder(ex.toString());
		StackTraceElement[] trace = ex.getStackTrace();
		StackTraceElement traceElement;
		for (int i = 0, len = trace.length; i < len; i++) {
			traceElement = trace[i];
			sbEx.append(",").append(traceElement.getClassName())
					.append("-").append(traceElement.getMethodName()).append("-")
					.append(traceElement.getLineNumber());
		}
		NetBbg.postFormNoReponseBodyUi(new NetBbg.PostFormNoResultBody() {
			@Override
			public void response(JSONObject joResult) { }
			@Override
			public String urlPath() {
				return NetUrlCommon.BUG_CRASH;
			}
			@Override
			public String request() {
				// getBbgConfig() is called again here rather than reusing the instance from
				// onCreate.
				BbgConfigCommon config = getBbgConfig();
				StringBuilder sbData = new StringBuilder();
				// The trace text is URL-encoded; the other values are appended as they are.
				sbData.append("hostId=").append(config.getHostId())
						.append("&type=").append(config.getTerm())
						.append("&info=").append(Uri.encode(sbEx.toString()))
						.append("&udid=").append(config.getMainDO().getUdid())
						.append("&fk=")
						.append(config.getMainDO().getId())
						.append("&uid=")
						.append(config.getMainDO().getUid());
				try {
					PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(),
							PackageManager.GET_ACTIVITIES);
					// The version field is added only when the package lookup succeeds.
					sbData.append("&version=").append(pi.versionCode);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				sbData.append("&device=");
				MyUtils.appendDeviceInfo(sbData);
				return sbData.toString();
			}
		});
		// A fixed 200 ms pause comes before the kill; the previous default handler is not called,
		// so the process ends here.
		SystemClock.sleep(200);
		Process.killProcess(Process.myPid());
	}
}
