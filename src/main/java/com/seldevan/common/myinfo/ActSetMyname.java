/*
 * Edits the display name: the field is prefilled from the main data object, and the top bar's
 * right button posts the trimmed text with the user id. Only a successful reply updates the cached
 * name, shows a toast and returns RESULT_OK so ActMyInfo redraws; a failure leaves the screen open
 * with no message.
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
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.NetUrlBbg;
import com.seldevan.common.widget.WdTopBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置用户名
 */
public final class ActSetMyname extends BaseAct
{
	private WdTopBar wtb;
	private EditText etName;
	private MainDOBase _main = BbgConfigCommon.getIns().getMainDO();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_myname);

		initView();
	}

	private void initView()
	{
		wtb = (WdTopBar) findViewById(R.id.amn_wtb);
		etName = (EditText) findViewById(R.id.amn_name);

		etName.setText(_main.getMyName());
		wtb.setOnClickListenerRight(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				modifyUserName();
			}
		});
	}

	private void modifyUserName()
	{
		// There is no unchanged-value shortcut or validation here, unlike the phone and account
		// screens, so an unchanged or empty name is still posted.
		final String name = etName.getText().toString().trim();
		NetBbg.postBbgUi(new NetBbg.PostBbg()
		{
			@Override
			public String urlPath()
			{
				return NetUrlBbg.SET_USER_NAME;
			}

			@Override
			public Map<String, Object> request()
			{
				Map<String, Object> map = new HashMap<String, Object>();
				// The uid is read from the config singleton when the request is built, not from
				// the _main captured at construction.
				map.put("id", BbgConfigCommon.getIns().getMainDO().getUid());
				map.put("name", name);
				return map;
			}

			@Override
			public void response(JSONObject jo)
			{
				if (NetBbg.isSuc(jo))
				{
					Toast.makeText(ActSetMyname.this, R.string.set_myname_t_suc, Toast.LENGTH_SHORT).show();
					_main.setMyName(name);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}
}
