/*
 * Abstract per-app configuration that subclasses fill in with server, host, terminal, naming,
 * course and storage details. init stores one instance in a static field, builds its shared
 * preferences and account database through the subclass factories, hands it to MyUtils and reads
 * the package version. Until init has run, getIns and the getters for those fields return null or
 * 0. Account methods combine getMainDO(), the account database and the preferences.
 */
package com.seldevan.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.seldevan.common.R;
import com.seldevan.common.account.BeanAccount;
import com.seldevan.common.course.BeanCourse;

import java.io.File;
import java.util.List;

/**
 * 公共配置基类
 */
public abstract class BbgConfigCommon implements HostId {

	/** 配置单例化 */
	private static BbgConfigCommon ins;
	/** 用户 */
	private DBAccountBase dbAccount;
	/** 首选项 */
	private SharedPrefBase spf;
	private int version;
	/**
	 * Changed only through the package-private setter; loginOut clears the value stored in
	 * preferences, not this field.
	 */
	private long widloc;

	/**
	 * This runs before the subclass constructor body, so getIp() and isProd() are called while
	 * subclass fields still hold default values.
	 */
	protected BbgConfigCommon() {
		NetBbg.init(getIp(), isProd());
	}

	public static void init(Application application, BbgConfigCommon config) {
		ins = config;
		ins.spf = ins.initSharedPref(application);
		ins.dbAccount = ins.initDBAccount(application);
		MyUtils.init(application, config);
		// 获取程序包版本号
		try {
			// version stays 0 if the package lookup fails.
			ins.version = application.getPackageManager()
					.getPackageInfo(application.getPackageName(), PackageManager.GET_ACTIVITIES)
					.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static BbgConfigCommon getIns() {
		return ins;
	}

	public abstract String getIp();

	protected abstract DBAccountBase initDBAccount(Application application);

	public final DBAccountBase getDBAccount() {
		return dbAccount;
	}

	protected abstract SharedPrefBase initSharedPref(Application application);

	/**
	 * @return host id
	 */
	public abstract short getHostId();

	/**
	 * @return 域名名称
	 */
	public abstract String getDomainName();

	/**
	 * @return 判断正式服务器
	 */
	public abstract boolean isProd();

	/**
	 * 当前最新规则的生效日
	 */
	public abstract long ruleEffectiveDate();

	/**
	 * oss 服务云
	 */
	public abstract String getUrlOss();

	/**
	 * 终端类型
	 */
	public abstract byte getTerm();

	/**
	 * 开课
	 */
	public abstract BeanCourse[] getCourse();

	/**
	 * 视频地址
	 * @param course 科目
	 */
	public abstract String getVideoUrl(int course);

	/** 备案号 */
	protected abstract byte getIcpNum();

	public final String getUriUserAgreement() {
		// The terminal type number goes right before .html, so each terminal has its own page.
		return "https://f.shop.example/f/policy/user-agreement" + getTerm() + ".html";
	}

	public final String getUriPrivacyPolicy() {
		return "https://f.shop.example/f/policy/privacy-policy" + getTerm() + ".html";
	}

	public abstract Class<?> getActLogin();

	public abstract String getAppNameEn();

	/** 旧英文名 */
	public abstract String getAppNameEnOld();

	public abstract String getApkPre();

	public abstract String getApkServer();

	public abstract int getAppName();

	public abstract int getServerName();

	public abstract String getFileProvider();

	public abstract MainDOBase getMainDO();

	/** 版本 */
	public final int getVersion() {
		return version;
	}

	public final long getWidloc() {
		return widloc;
	}

	final void setWidloc(long widloc) {
		this.widloc = widloc;
	}

	public final SharedPrefBase getSharedPref() {
		return spf;
	}

	/**
	 * 加载 DB Helper
	 *
	 * @param context
	 *            上下文场景
	 * @param dbDir
	 *            数据库存储的目录
	 */
	protected abstract SQLiteOpenHelper getDbHelper(Context context, String dbDir);

	/** 播放视频 */
	public void openVideo(Context mContext, int course) {
		// The URL goes to ACTION_VIEW so the system picks the app; if none can handle it,
		// startActivity throws ActivityNotFoundException.
		Uri uri = Uri.parse(getVideoUrl(course));
		Log.d("BbgConfigCommon", "uri = " + getVideoUrl(course));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(intent);
	}

	/**
	 * @return 本地路径
	 */
	public final String getLocalPath() {
		// External storage root plus the English app name, ending in a separator so file names can
		// be appended directly; mkdir creates only this last level.
		String path = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
				.append("/").append(this.getAppNameEn()).append("/")
				.toString();

		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
		return path;
	}

	/**
	 * 上次登录的账户
	 */
	public final String getAccount() {
		return spf.getAccount();
	}

	/** 保存账号 */
	public void saveAccount(final String account) {
		dbAccount.setAccount(account);
	}

	public final String getMainName() {
		return getMainDO().getName();
	}

	/** 获取缓存账号列表 */
	public final List<BeanAccount> getAccountList() {
		return dbAccount.getList();
	}

	/**
	 * 切换账号
	 *
	 * @param account
	 *            新账户
	 */
	public final void switchAccount(long widloc, String account) {
		// The current main data is logged out before the database switches to the new account.
		getMainDO().logout();
		dbAccount.switchAccount(widloc, account);
	}

	/** 退出登录 */
	public void loginOut(Activity mContext) {
		getMainDO().logout();
		// Only the saved widloc is reset; the account list in the database stays.
		spf.saveWidloc(0);
	}

	/** 删除本地用户 */
	public final void delAccount(long widloc) {
		dbAccount.del(widloc);
	}

	/** 页面上展示的服务器和版本 */
	public final StringBuilder getServerLabel(Context mContext) {
		Resources res = mContext.getResources();
		// Joins app name, server name and version name with no separator; the builder is returned
		// so callers can append more.
		StringBuilder sbServer = new StringBuilder(res.getString(R.string.app_name));
		sbServer.append(res.getString(getServerName()));
		try {
			sbServer.append(mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES)
					.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sbServer;
	}

	/** 备案号 */
	public final String getIcp() {
		// A fixed prefix, then getIcpNum() in decimal, then a fixed suffix.
		return "陕ICP备15006292号-".concat(String.valueOf(getIcpNum())).concat("A");
	}
}
