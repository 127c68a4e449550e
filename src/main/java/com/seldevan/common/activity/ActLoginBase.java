/*
 * Abstract login screen that first tries to resume a session silently and shows the form only when
 * it cannot. On create, checkLogin compares the saved host id with the configured one. It then
 * either restores the stored main account or logs a stored uid in again through rqMain; failing
 * both, it shows the form, after the agreement dialog if that was never accepted. A manual login
 * posts the credentials and device data in rqSign, whose success passes uid, did and udid to
 * rqMain. rqMain stores the result through DBAccountBase and hands off to the subclass's loginSuc
 * or loginFail.
 */
package com.seldevan.common.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.R;
import com.seldevan.common.util.BbgCommon;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.DBAccountBase;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.NetUrlBbg;
import com.seldevan.common.util.PermissionsBbg;
import com.seldevan.common.util.SharedPrefBase;
import com.seldevan.common.util.UpdateManager;
import com.seldevan.common.widget.DialogProgressBbg;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 登录界面。
 *
 */
public abstract class ActLoginBase extends BaseAct {
	/**
	 * Set by the first back press and cleared 2000 ms later by mHandler's message 0. A second
	 * press while it is true exits the app.
	 */
	private boolean isExit = false;

	private EditText etAccount, etPassword;
	private DialogProgressBbg dialogLogin;
	
	private BbgConfigCommon _config=BbgConfigCommon.getIns();
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0: isExit = false; break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_login);

		checkLogin();
	}

	private void checkLogin() {
		DBAccountBase dbAccount = _config.getDBAccount();
		// Positive means a saved main account to restore, negative holds a negated id for a uid
		// login, and zero leads straight to the form.
		long wid=_config.getWidloc();
		
		SharedPrefBase spf=_config.getSharedPref();
		// A saved host id of 0 means none was recorded yet, so the current one is simply stored.
		if(spf.getHostId() == 0){
			spf.saveHostId(_config.getHostId());
		}else{
			if(spf.getHostId() != _config.getHostId()){//因为切换服务器而需要重新登录
				spf.saveDevice(0);//清除device，以便重新初始化
				spf.saveHostId(_config.getHostId());
				
				wid=0;//强制登录
			}
		}
		
		if(wid > 0){
			// If the main info for wid cannot be loaded, control falls through to the form.
			if(dbAccount.initMainInfo(wid)){
				loginSuc(false);
				return;
			}
		}else if(wid < 0){
			// The stored value is the negated id, e.g. -7 gives 7, whose uid logs in again
			// without account or password.
			long uid=dbAccount.getUid(0-wid);
			if(uid > 0){
				rqMain(uid, 0, 0, null, null, true);
				return;
			}
		}
		
		// The form appears only once an agreement time exists. Otherwise the dialog comes first,
		// and its agree button calls initView.
		if(spf.getAgreeTime() > 0){
			initView();
		}else{
			showDialogAgreement(spf);
		}
	}

	private void showDialogAgreement(final SharedPrefBase spf) {
		TextView tvAgreement = new TextView(this);
		tvAgreement.setPadding(22, 5, 13, 5);

		final Resources res=getResources();
		final String agreement=res.getString(R.string.agreement);
		final String privacy=res.getString(R.string.privacy);
		
		// The template's ?, % and $ are replaced literally with the app name and the two titles.
		// Each title is then located in the result so a link can be attached to it.
		String agreeText=res.getString(R.string.agreement_privacy_dm).replace("?", res.getString(R.string.app_name)).replace("%", agreement).replace("$", privacy);
		SpannableString styledText = new SpannableString(agreeText);
		
		int start = agreeText.indexOf(agreement);
		int end= start + agreement.length();

		styledText.setSpan(new ClickableSpan() {
			public void onClick(View widget) {
				startActivity(new Intent(Intent.ACTION_VIEW , Uri.parse(BbgConfigCommon.getIns().getUriUserAgreement())));
			}

			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(ContextCompat.getColor(ActLoginBase.this, R.color.app_style));
			}
		}, start-1, end+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		start = agreeText.indexOf(privacy);
		end= start + privacy.length();
		
		styledText.setSpan(new ClickableSpan() {
			public void onClick(View widget) {
				startActivity(new Intent(Intent.ACTION_VIEW , Uri.parse(BbgConfigCommon.getIns().getUriPrivacyPolicy())));
			}

			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(ContextCompat.getColor(ActLoginBase.this, R.color.app_style));
			}
		}, start-1, end+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tvAgreement.setText(styledText);
		tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
	    tvAgreement.setHighlightColor(Color.TRANSPARENT);

	    // The dialog cannot be cancelled, so the user must choose: disagree finishes the activity,
	    // and agree stores the time and builds the form.
	    new AlertDialog.Builder(this)
			.setTitle(R.string.agreement_and_privacy)
			.setView(tvAgreement)
			.setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					spf.setAgreeTime();
					initView();
				}
			})
			.setCancelable(false)
			.create().show();
	}

	private void initView() {
		etAccount = (EditText) findViewById(R.id.al_account);
		etPassword = (EditText) findViewById(R.id.al_passwd);

		// A single listener serves the registered views and branches on the clicked view's id.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.al_login) {
					clickLogin();
				} else if (id == R.id.al_bbg) {
					startActivity(new Intent(ActLoginBase.this, ActSupport.class));
				} else if (id == R.id.al_tv_server) {
					// The server label runs the version check with true, unlike the automatic
					// check at the end of initView, which passes false.
					new UpdateManager(ActLoginBase.this).checkNewVersion(true);
				}
			}
		};

		TextView tvServer = (TextView) findViewById(R.id.al_tv_server);
		tvServer.setText(_config.getServerLabel(this));

		findViewById(R.id.al_login).setOnClickListener(onClickListener);
		findViewById(R.id.al_regist).setOnClickListener(onClickListener);
		tvServer.setOnClickListener(onClickListener);
		findViewById(R.id.al_bbg).setOnClickListener(onClickListener);

		showAccount();
		new UpdateManager(this).checkNewVersion(false);
	}

	private void showAccount() {
		// The last saved account is filled in only when the field is empty, and focus then moves
		// to the password.
		if(etAccount.getText().length() == 0){
			String account=_config.getAccount();
			if(account.length() > 0){
				etAccount.setText(account);
				etPassword.requestFocus();
			}
		}
	}

	private void clickLogin() {
		final String account = etAccount.getText().toString().trim();
		if(account.length() == 0){
			etAccount.requestFocus();
			toast(R.string.t_account_null);
			return;
		}
		// The account is saved before the password checks only when none is stored yet. A
		// successful sign-in in rqSign saves it again.
		if(_config.getAccount().length() == 0){
			_config.saveAccount(account);
		}

		final String passwd = etPassword.getText().toString().trim();
		// Both password checks give the same message and put focus back on the password field.
		if(MyUtils.isPasswdFormatError(passwd)){
			etPassword.requestFocus();
			toast(R.string.t_passwd_error);
			return;
		}
		if(MyUtils.isPasswdError(passwd)){
			etPassword.requestFocus();
			toast(R.string.t_passwd_error);
			return;
		}

		rqSign(account, passwd, true);
	}

	/**
	 * isClickLogin is true for the form's call, the only call shown. That call adds agreement
	 * data, device data and a progress dialog. dialogLogin stays as it was when the flag is false.
	 */
	private void rqSign(final String account, final String passwd, final boolean isClickLogin) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("term", _config.getTerm());
		map.put("account", account);
		map.put("passwd", passwd);
		map.put("cercodeValue", BbgCommon.CERCODEVALUE);
		map.put("cercodeKey", BbgCommon.CERCODEKEY);
		
		final SharedPrefBase spf=_config.getSharedPref();
		if(isClickLogin){
			long agreeTime=spf.getAgreeTime();
			// agreeTime is sent if it predates the rule's effective date or no agreement id was
			// saved. For example, agreeTime 100 with ruleEffectiveDate 200 sends it.
			if(agreeTime < _config.ruleEffectiveDate() || spf.getAgreeId() < 1){
				map.put("agreeTime", agreeTime);
			}

			putMapAndroid(map);
			
			dialogLogin = new DialogProgressBbg(this, R.string.cpd_msg_login);
		}
		NetBbg.postBbgUi(NetUrlBbg.LOGIN, map, true, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// A non-200 response shows a generic error. A 200 whose body is not a success
				// shows the server's msg. The progress dialog is cancelled in every branch.
				if(NetBbg.isCode200(msg)){
					JSONObject jo = (JSONObject) msg.obj;
					if(NetBbg.isSuc(jo)){
						JSONObject joUser = BbgJSONUtil.getJSONObject(jo, "data");
						if(isClickLogin){
							_config.saveAccount(account);
							// Saving the device id from the server means later logins send only
							// that id rather than the full device description built in
							// putMapAndroid.
							spf.saveDevice(BbgJSONUtil.getLong(joUser, "device", 0));
							long agreeId=BbgJSONUtil.getLong(joUser, "agreeId", 0);
							if(agreeId > 0){
								spf.saveAgreeId(agreeId);
							}
						}
						
						// A missing uid, did or udid defaults to 0.
						rqMain(BbgJSONUtil.getLong(joUser, "uid", 0), BbgJSONUtil.getLong(joUser, "did", 0), BbgJSONUtil.getLong(joUser, "udid", 0), account, passwd, false);
					}else{
						Toast.makeText(ActLoginBase.this, BbgJSONUtil.getString(jo, "msg"), Toast.LENGTH_LONG).show();
					}
				}else{
					toast(R.string.cpd_msg_error);
				}

				if(dialogLogin != null){
					dialogLogin.cancel();
				}
			}
		});
	}
	
	/**
	 * Requests the subclass URL with ?uid= appended. On success, DBAccountBase.login stores the
	 * ids, the credentials (null for an auto login) and the data object before loginSuc runs.
	 */
	private void rqMain(final long uid, final long did, final long udid, final String account, final String passwd, final boolean isAutoLogin){
		NetBbg.getBbgUi(new StringBuilder(getUrlLogin()).append("?uid=").append(uid), new Handler(){
			@Override
			public void handleMessage(Message msg) {
				JSONObject jo=(JSONObject) msg.obj;
				if(NetBbg.isSuc(jo)){
					_config.getDBAccount().login(uid, did, udid, account, passwd, BbgJSONUtil.getJSONObject(jo, "data"));
					
					loginSuc(isAutoLogin);
				}else{
					// A refused auto login has no form yet, so it is shown now.
					if(isAutoLogin){
						initView();
					}
					loginFail(jo);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void putMapAndroid(Map<String, Object> map){
		// The device fields go in a nested map under the request's android key.
		Map<String, Object> mapAndroid=new HashMap<>();
		map.put("android", mapAndroid);
		
		// An exception from a telephony read skips the remaining telephony fields, but the device
		// block below still runs.
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			mapAndroid.put("phoneType", tm.getPhoneType());
			mapAndroid.put("iccCard",tm.hasIccCard());

			// isDataEnabled is queried only above API 25.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
				mapAndroid.put("dataEnabled",tm.isDataEnabled());
			}

			mapAndroid.put("networkOperatorName",tm.getNetworkOperatorName()); 
						
			mapAndroid.put("simNetworkType", tm.getNetworkType());
			
			//此值并非都是可以获取的。
			mapAndroid.put("tel", tm.getLine1Number());
		}catch(Exception e) {}
		
		long device=_config.getSharedPref().getDevice();

		// A device id assigned by the server replaces the full description. checkLogin resets it
		// to 0 when the host changes, so the full description is sent again.
		if(device > 0){
			mapAndroid.put("id", device);//设备Id
		}else {
			mapAndroid.put("deviceId", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
			
			mapAndroid.put("board", Build.BOARD);	
			mapAndroid.put("bootloader", Build.BOOTLOADER);
			mapAndroid.put("brand", Build.BRAND);
			mapAndroid.put("device", Build.DEVICE);	
			mapAndroid.put("display", Build.DISPLAY);
			mapAndroid.put("fingerprint", Build.FINGERPRINT);
			mapAndroid.put("hardware", Build.HARDWARE);
			mapAndroid.put("manufacturer", Build.MANUFACTURER);
			mapAndroid.put("model", Build.MODEL);
			mapAndroid.put("product", Build.PRODUCT);
			
			String[] abis=Build.SUPPORTED_ABIS;
			if(abis != null) {
				StringBuilder sbAbis=new StringBuilder();
				// Each ABI is prefixed with a comma. For example, arm64-v8a and armeabi-v7a give
				// ,arm64-v8a,armeabi-v7a, which becomes arm64-v8a,armeabi-v7a.
				for(String abi : abis) {
					sbAbis.append(",").append(abi);
				}
				//移除第一个逗号
				mapAndroid.put("abis", sbAbis.length() > 0 ? sbAbis.substring(1) : "");
			}
			mapAndroid.put("buildTags", Build.TAGS);
			mapAndroid.put("buildTime", Build.TIME);
			mapAndroid.put("buildType", Build.TYPE);
			
			mapAndroid.put("baseOs", Build.VERSION.BASE_OS);
			mapAndroid.put("incremental", Build.VERSION.INCREMENTAL);
			mapAndroid.put("version", Build.VERSION.RELEASE);
			mapAndroid.put("sdk", Build.VERSION.SDK_INT);
			
			mapAndroid.put("securityPatch", Build.VERSION.SECURITY_PATCH);
			mapAndroid.put("radioVersion", Build.getRadioVersion());
	
			//语言
			mapAndroid.put("lang", Locale.getDefault().toString());
			//时区
			mapAndroid.put("timeZone", TimeZone.getDefault().getID());
		}
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	/**
	 * A first press warns and arms isExit. A second press within 2000 ms finishes all activities
	 * and ends the process.
	 */
	private void exit() {
		if(!isExit){
			isExit = true;
			toast(R.string.t_login_out);
			
			mHandler.sendEmptyMessageDelayed(0, 2000);
		}else{
			AppManager.getAppManager().finishAllActivity();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission results are handed to PermissionsBbg along with this activity.
		PermissionsBbg.onRequestPermissionsResult(this, permissions, grantResults);
	}

	/**
	 * Subclass hooks: loginSuc learns whether the login was automatic, getUrlLogin supplies the
	 * URL rqMain requests, and loginFail receives the refused response.
	 */
	protected abstract void loginSuc(boolean isAutoLogin);
	protected abstract String getUrlLogin();
	protected abstract void loginFail(JSONObject jo);
}
