/*
 * Collects a company name, a code and an optional phone number, posts them with two id extras from
 * the intent to a registration endpoint, and shows the server's reply text. On success the reply's
 * data is itself a JSON string. Once that string parses, the screen sets RESULT_OK and offers a
 * dialog whose button copies the authorize_url from it.
 */
package com.vellerix.market.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.vellerix.market.R;
import com.vellerix.market.app.MyUtils;
import com.vellerix.market.utils.BbgJSONUtil;
import com.vellerix.market.utils.MyProperUtil;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：创建微信小程序
 */
@SuppressWarnings("deprecation")
public final class ActWxMin extends BaseAct {
	public final static String INTENT_NAME_FK = "A";
	public final static String INTENT_NAME_TOP_ID = "B";
	/**
	 * This optional phone extra only pre-fills the phone field; the user can still edit or clear
	 * it.
	 */
	public final static String INTENT_NAME_TEL = "C";
	@InjectView(id = R.id.acw_et_corp_name)
	private EditText etCorpName;
	@InjectView(id = R.id.acw_et_code)
	private EditText etCode;
	@InjectView(id = R.id.acw_et_tel)
	private EditText etTel;
	@InjectView(click = "onClickCallBack", id = R.id.acw_bt_apply)
	private Button btApply;
	@InjectView(id = R.id.acw_tv_rs)
	private TextView tvRs;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_wxmin);
		// 如果传入了电话，那么自动填充
		String tel = getIntent().getStringExtra(INTENT_NAME_TEL);
		if (tel != null) {
			etTel.setText(tel);
		}
	}

	public void onClickCallBack(View v) {
		rqCreateWxmin();
	}

	private void rqCreateWxmin() {
		String corpName = etCorpName.getText().toString().trim();
		// Name and code are checked after trimming, so whitespace-only input counts as empty and
		// stops the request with a toast.
		if (corpName.length() == 0) {
			toast(R.string.corp_name);
			return;
		}
		String corpCode = etCode.getText().toString().trim();
		if (corpCode.length() == 0) {
			toast(R.string.corp_code);
			return;
		}
		Map<String, Object> map = new HashMap<>();
		// Missing id extras are sent as 0 rather than left out.
		map.put("fk", getIntent().getLongExtra(INTENT_NAME_FK, 0));
		map.put("fid", getIntent().getLongExtra(INTENT_NAME_TOP_ID, 0));
		map.put("name", corpName);
		map.put("code", corpCode);
		String tel = etTel.getText().toString().trim();
		// The phone key is sent only when the trimmed field is not empty.
		if (tel.length() > 0) {
			map.put("componentPhone", tel);
		}
		String url = MyProperUtil.getUrl(this, "wx_fast_registor");
		new DhNet(url, MyUtils.packPostData(map)).doPost(new NetTask(this) {
			@Override public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					String rs = BbgJSONUtil.getString(response.jSON(), "data");
					tvRs.setText(rs);
					try {
						JSONObject joWx = new JSONObject(rs);
						// This comes after the parse, so a success reply whose data is not valid
						// JSON leaves the result unset and shows no dialog, only the raw text.
						setResult(RESULT_OK);
						showDialogSuc(BbgJSONUtil.getString(joWx, "authorize_url"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					tvRs.setText(BbgJSONUtil.getString(response.jSON(), "data"));
				}
			}
		});
	}

	private void showDialogSuc(final String url) {
		new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_alert)
			.setMessage(R.string.awm_dm_create_suc)
			.setPositiveButton(R.string.copy_link_video, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					MyUtils.copy(ActWxMin.this, url);
				}
			})
			.create().show();
	}
}
