package com.seldevan.common.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldevan.common.R;
import com.seldevan.common.util.BbgCommon;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.UpdateManager;

import java.util.Calendar;

public final class ActUs extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_us);
		
		((TextView) findViewById(R.id.au_tv_tel)).append(BbgCommon.TEL_BBG);
		((TextView) findViewById(R.id.au_tv_icp)).setText(BbgConfigCommon.getIns().getIcp());
		
		String s = getString(R.string.copyright).replace("?", Integer.toString(Calendar.getInstance().get(Calendar.YEAR)));
		((TextView) findViewById(R.id.au_copyright)).setText(s);
		
		try {
			((TextView) findViewById(R.id.au_tv_version)).append(getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void clickUpdate(View v) {
		// A new UpdateManager is created on each tap.
		new UpdateManager(this).checkNewVersion(true);
	}

	public void clickTel(View v) {
		MyUtils.dial(this, BbgCommon.TEL_BBG);
	}

	public void clickWxpub(View v) {
	}

	public void clickComponyId(View v) {
		View vPic = findViewById(R.id.au_iv_idno);
		vPic.setVisibility(View.VISIBLE);
		// Tapping the revealed image hides it again; the listener is set anew on every call,
		// replacing the previous one.
		vPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});
	}
	
	public void clickAgreement(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BbgConfigCommon.getIns().getUriUserAgreement())));
	}
	
	public void clickPrivacy(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BbgConfigCommon.getIns().getUriPrivacyPolicy())));
	}
	
	public void clickIcp(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn/#/home")));
	}
}
