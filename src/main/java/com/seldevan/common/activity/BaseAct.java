/*
 * Base for the app's screens. Each screen is registered with AppManager between onCreate and
 * onDestroy, gets its annotated views injected whenever a layout id is set, and passes permission
 * results to PermissionsBbg.
 */
package com.seldevan.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.seldevan.common.util.PermissionsBbg;

import net.duohuo.dhroid.ioc.InjectUtil;

/**
 * 界面基类: 注入 @InjectView 的视图, 登记到 AppManager 的栈中, 并把授权结果交给 PermissionsBbg.
 */
public abstract class BaseAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection runs after the layout is inflated, so the views it looks up already exist.
		InjectUtil.inject(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/** 授权结果交给 PermissionsBbg 的监听器 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// requestCode is not passed on, so results for any request code reach the same watchers.
		PermissionsBbg.onRequestPermissionsResult(this, permissions, grantResults);
	}

	protected void toast(int resid) {
		Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
	}
}
