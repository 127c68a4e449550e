/*
 * Edits the contact phone, prefilled from the main data object and saved by the top bar's right
 * button. Unchanged input closes the screen, input rejected by MyUtils.isPhonenum shows a toast,
 * and anything else is posted with the user id. Only a successful reply stores the new number in
 * the main object and returns RESULT_OK, which makes ActMyInfo redraw its rows.
 */
package com.seldevan.common.myinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.seldevan.common.R;
import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.common.util.MainDOBase;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.NetUrlBbg;
import com.seldevan.common.widget.WdTopBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置联系电话
 */
public final class ActSetMyTel extends BaseAct
{
	private WdTopBar wtb;
	private EditText etTel;
	private MainDOBase _main = BbgConfigCommon.getIns().getMainDO();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_set_tel);

		initView();
	}

	private void initView()
	{
		wtb = (WdTopBar) findViewById(R.id.ast_wtb);
		etTel = (EditText) findViewById(R.id.ast_et_tel);

		// getMyTel can be null when the profile was never loaded; setText then leaves the field
		// empty.
		etTel.setText(_main.getMyTel());
		wtb.setOnClickListenerRight(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setContact();
			}
		});
	}

	private void setContact()
	{
		final String tel = etTel.getText().toString().trim();
		// The trimmed text is compared, so adding only spaces counts as unchanged; a null stored
		// phone never equals it, so any input goes on to validation.
		if (tel.equals(_main.getMyTel()))
		{
			finish();
		} else if (!MyUtils.isPhonenum(this, tel))
		{
			Toast.makeText(this, R.string.t_tel_illegal, Toast.LENGTH_SHORT).show();
		} else
		{
			NetBbg.postBbgUi(new NetBbg.PostBbg()
			{
				@Override
				public void response(JSONObject jo)
				{
					// A failed reply does nothing: no toast, no result, and the screen stays open.
					if (NetBbg.isSuc(jo))
					{
						Toast.makeText(ActSetMyTel.this, R.string.t_set_suc, Toast.LENGTH_SHORT).show();
						_main.setMyTel(tel);
						setResult(RESULT_OK);
						finish();
					}
				}

				@Override
				public String urlPath()
				{
					return NetUrlBbg.SET_USER_TEL;
				}

				@Override
				public Map<String, Object> request()
				{
					Map<String, Object> map = new HashMap<String, Object>();
					// This request sends the user id under "id", while the account and password
					// requests use "uid".
					map.put("id", _main.getUid());
					map.put("tel", tel);
					return map;
				}
			});
		}
	}
}
