/*
 * A settings panel whose entries share one click listener that branches on the view id. The server
 * label and the version entry both run an update check, and two entries open the my-info and
 * support activities. Restart goes through MyUtils, and switch opens the account switcher. Logout
 * signs out, calls AppManager's finishAllActivity and opens the login activity that
 * BbgConfigCommon names. The context must be an Activity, because the update check and logout cast
 * it.
 */
package com.seldevan.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.R;
import com.seldevan.common.account.ActSwitchAccount;
import com.seldevan.common.activity.ActSupport;
import com.seldevan.common.activity.AppManager;
import com.seldevan.common.myinfo.ActMyInfo;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.UpdateManager;

public final class WdSettingPageCommon extends LinearLayout{

	public WdSettingPageCommon(final Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.wd_setting_page_common, this, true);
		
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if(id==R.id.wspc_tv_server || id==R.id.wspc_tv_version){
					new UpdateManager((Activity)context).checkNewVersion(true);
				}else if(id==R.id.wspc_tv_myinfo){
					context.startActivity(new Intent(getContext(), ActMyInfo.class));
				}else if(id==R.id.wspc_tv_support){
					context.startActivity(new Intent(getContext(), ActSupport.class));
				}else if(id==R.id.wspc_bt_restart) {
					MyUtils.restart(context);
				}else if(id==R.id.wspc_bt_logout) {
					// The login state is cleared first, then the other activities are told to
					// finish, and the login screen is started last.
					BbgConfigCommon.getIns().loginOut((Activity)context);
					Toast.makeText(getContext(), R.string.setting_t_logout, Toast.LENGTH_SHORT).show();
					AppManager.getAppManager().finishAllActivity();
					context.startActivity(new Intent(getContext(), BbgConfigCommon.getIns().getActLogin()));
				}else if(id==R.id.wspc_bt_switch) {
					context.startActivity(new Intent(getContext(), ActSwitchAccount.class));
				}
			}
		};
		
		TextView tvServer = (TextView)findViewById(R.id.wspc_tv_server);
		tvServer.setText(BbgConfigCommon.getIns().getServerLabel(context));
		// Each id the listener tests is registered here, so a new entry needs both a branch in the
		// listener and a line in this block.
		findViewById(R.id.wspc_tv_version).setOnClickListener(onClickListener);
		findViewById(R.id.wspc_tv_myinfo).setOnClickListener(onClickListener);
		tvServer.setOnClickListener(onClickListener);
		findViewById(R.id.wspc_tv_support).setOnClickListener(onClickListener);
		findViewById(R.id.wspc_bt_restart).setOnClickListener(onClickListener);
		findViewById(R.id.wspc_bt_logout).setOnClickListener(onClickListener);
		findViewById(R.id.wspc_bt_switch).setOnClickListener(onClickListener);
	}

}
