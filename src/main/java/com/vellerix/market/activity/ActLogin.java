/*
 * Gives the base login screen its login URL and handles both outcomes. A failure toasts the
 * server's msg field. A success opens the main screen with the auto-login flag and finishes this
 * one, so Back does not return to login.
 */
package com.vellerix.market.activity;

import android.content.Intent;
import android.widget.Toast;

import com.seldevan.common.activity.ActLoginBase;
import com.seldevan.common.util.BbgJSONUtil;
import com.vellerix.market.app.NetUrlBbg;

import org.json.JSONObject;

public final class ActLogin extends ActLoginBase {
	@Override protected void loginFail(JSONObject response) {
		Toast.makeText(this, BbgJSONUtil.getString(response, "msg"), Toast.LENGTH_SHORT).show();
	}

	@Override protected String getUrlLogin() {
		return NetUrlBbg.LOGIN_MAIN;
	}

	@Override protected void loginSuc(boolean isAutoLogin) {
		Intent intent = new Intent(this, ActMain.class);
		intent.putExtra("isAutoLogin", isAutoLogin);
		startActivity(intent);
		finish();
	}
}
