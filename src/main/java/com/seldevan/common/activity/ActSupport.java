/*
 * Shows the support contacts and a feedback form, and posts the form to the feedback endpoint.
 * onCreate fills the contact views from shared constants, caches the four input fields, and wires
 * the copy, open-site, back and submit buttons. Submitting runs feedback(), which checks the
 * content length and then hands NetBbg a callback. That callback supplies the path and builds the
 * form body from config, package and input values. It then shows a toast and closes the screen on
 * a non-null reply, or shows an error toast on a null one.
 */
package com.seldevan.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.R;
import com.seldevan.common.util.BbgCommon;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.NetUrlCommon;
import com.seldevan.common.widget.WdTel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public final class ActSupport extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_support);
		
		WdTel wt = findViewById(R.id.as_wt);
		wt.setText(BbgCommon.TEL_BBG);
		wt.hideTel();
		
		TextView tvEmail = findViewById(R.id.as_tv_worker_email);
		tvEmail.setText(BbgCommon.EMAIL_BBG);
		
		TextView tvWorkerTel = findViewById(R.id.as_tv_worker_tel);
		// Shows the same number with a localized suffix added; tapping it copies only the bare
		// number, not the suffix.
		tvWorkerTel.setText(new StringBuilder(BbgCommon.TEL_BBG).append(getString(R.string.tel_as_wechat)));
		
		TextView tvWebsite = findViewById(R.id.as_tv_website);
		
		tvWebsite.append("https://www.store.example");
		
		// Kept in fields because feedback() and its request callback read them later, after
		// onCreate has returned.
		etContent = (EditText) findViewById(R.id.as_et_cont);
		etTel = (EditText) findViewById(R.id.as_et_tel);
		etWx = (EditText) findViewById(R.id.as_et_wx);
		etEmail = (EditText) findViewById(R.id.as_et_email);
		
		tvWorkerTel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyUtils.copy(ActSupport.this, BbgCommon.TEL_BBG);
			}
		});
		
		tvWebsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.store.example")));
			}
		});
		
		findViewById(R.id.as_tv_worker_email_copy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyUtils.copy(ActSupport.this, BbgCommon.EMAIL_BBG);
			}
		});
		
		findViewById(R.id.as_bt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActSupport.this.finish();
			}
		});
		
		findViewById(R.id.as_bt_apply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feedback();
			}
		});
	}
	
	private EditText etContent;
	private EditText etTel;
	private EditText etWx;
	private EditText etEmail;
	
	private void feedback() {
		// Content under ten characters after trimming is rejected locally: "  too short " trims to
		// 9 characters, so it only shows the error toast and sends nothing.
		String cont = etContent.getText().toString().trim();
		if ( cont.length() < 10 ) {
			Toast.makeText(this, R.string.feedback_t_error, Toast.LENGTH_SHORT).show();
		} else {
			NetBbg.postFormNoReponseBodyUi(new NetBbg.PostFormNoResultBody() {
				
				@Override
				public void response(JSONObject jo) {
					// A null object counts as a failed request; the activity stays open so the
					// user can submit again.
					if ( jo != null ) {
						Toast.makeText(ActSupport.this, R.string.feedback_t_suc, Toast.LENGTH_SHORT).show();
						ActSupport.this.finish();
					} else {
						Toast.makeText(ActSupport.this, R.string.dm_exception, Toast.LENGTH_SHORT).show();
					}
					
				}
				
				@Override
				public String urlPath() {
					return NetUrlCommon.FEEDBACK;
				}
				
				@Override
				public String request() {
					final BbgConfigCommon config = BbgConfigCommon.getIns();
					// The body is built as key=value pairs joined by '&'; hostId and term come
					// from the config singleton and are appended without encoding.
					StringBuilder sbData = new StringBuilder("hostId=").append(config.getHostId()).append("&type=").append(config.getTerm());
					
					PackageManager mPackageManager = ActSupport.this.getPackageManager();
					try {
						PackageInfo mPackageInfo = mPackageManager.getPackageInfo(ActSupport.this.getPackageName(), PackageManager.GET_ACTIVITIES);
						// If the package lookup fails, the version pair is left out and the rest
						// of the body is still built.
						sbData.append("&version=").append(mPackageInfo.versionCode);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					
					sbData.append("&device=");
					MyUtils.appendDeviceInfo(sbData);
					
					// The phone field is escaped with Uri.encode, while the fields below use
					// URLEncoder with UTF-8; if that throws, any of wx, email and info not yet
					// appended is dropped.
					sbData.append("&uid=").append(config.getMainDO().getUid()).append("&sid=").append(config.getMainDO().getId()).append("&tel=").append(Uri.encode(etTel.getText().toString().trim()));
					
					try {
						sbData.append("&wx=").append(URLEncoder.encode(etWx.getText().toString().trim(), "UTF-8")).append("&email=").append(URLEncoder.encode(etEmail.getText().toString().trim(), "UTF-8"));
						
						sbData.append("&info=").append(URLEncoder.encode(cont, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					return sbData.toString();
				}
			});
		}
	}
}
