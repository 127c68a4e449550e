/*
 * Changes the login account: the new value must be typed twice, then a password dialog supplies
 * the password that is sent with it. On success the account is saved in the config singleton, the
 * wrong-password cache is cleared and RESULT_OK is returned to the caller. On failure a
 * password-error toast is shown and the password that was sent is passed to
 * MyUtils.cacheErrorPasswd. The top bar's right button opens a confirmation dialog whose positive
 * action hands a fixed number to MyUtils.dial.
 */
package com.seldevan.common.myinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.R;
import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.NetUrlBbg;
import com.seldevan.common.widget.WdTopBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置账号
 */
public final class ActSetAccount extends BaseAct
{
	private WdTopBar wtb;
	private EditText etAccount, etAccountAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_set_account);

		initView();
	}

	private void initView()
	{
		wtb = (WdTopBar) findViewById(R.id.asa_wtb);
		etAccount = (EditText) findViewById(R.id.asa_account);
		etAccountAgain = (EditText) findViewById(R.id.asa_account_again);
		// Prefilled with the current account, so saving without edits matches it in clickSave and
		// just closes the screen.
		etAccount.setText(BbgConfigCommon.getIns().getAccount());
		wtb.setTextRight(R.string.unregist, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialogUnregist();
			}
		});

		// 软键盘发送键触发保存
		etAccountAgain.setOnEditorActionListener(new EditText.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event)
			{
				// Only the IME send action saves; any other action returns false so the default
				// handling still applies.
				boolean bHandled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND)
				{
					clickSave(null);
					bHandled = true;
				}
				return bHandled;
			}
		});
	}

	private void showDialogUnregist()
	{
		new AlertDialog.Builder(this).setTitle(R.string.dialog_alert)
			.setMessage(R.string.unregist_msg)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.unregist, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					MyUtils.dial(ActSetAccount.this, "13000000000");
				}
			})
			.create()
			.show();
	}

	/**
	 * Public and taking a View so it can be named as a click handler; the editor listener passes
	 * null, which is never read. Trimmed input equal to the stored account closes the screen with
	 * no request. Otherwise both trimmed fields must be equal, e.g. "abc" and "abc " match but
	 * "abc" and "Abc" do not.
	 */
	public void clickSave(View v)
	{
		final String account = etAccount.getText().toString().trim();
		if (account.equals(BbgConfigCommon.getIns().getAccount()))
		{
			finish();
		} else
		{
			String accountAgain = etAccountAgain.getText().toString().trim();
			if (account.equals(accountAgain))
			{
				// The callback casts its argument to JSONObject and forwards its "passwd" string
				// together with the new account.
				MyUtils.showDialogPasswd(this, new CallbackBbg()
				{
					@Override
					public void suc(Object jo)
					{
						setAccount(account, //
							BbgJSONUtil.getString((JSONObject) jo, "passwd"));
					}
				});
			} else
			{
				Toast.makeText(this, R.string.account_t_unsame, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void setAccount(final String account, final String passwd)
	{
		NetBbg.postBbgUi(new NetBbg.PostBbg()
		{
			@Override
			public String urlPath()
			{
				return NetUrlBbg.SET_ACCOUNT;
			}

			@Override
			public Map<String, Object> request()
			{
				// The new account and the dialog's password are posted under "uid", "account" and
				// "passwd".
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", BbgConfigCommon.getIns().getMainDO().getUid());
				map.put("account", account);
				map.put("passwd", passwd);
				return map;
			}

			@Override
			public void response(JSONObject jo)
			{
				if (NetBbg.isSuc(jo))
				{
					BbgConfigCommon.getIns().saveAccount(account);
					Toast.makeText(ActSetAccount.this, R.string.account_t_set_suc, Toast.LENGTH_SHORT).show();
					// The wrong-password cache is cleared only after the server accepts the
					// request.
					MyUtils.clearErrorPasswdCache();
					setResult(Activity.RESULT_OK);
					finish();
				} else
				{
					// Every unsuccessful reply is reported as a password error, whatever the
					// server's reason.
					Toast.makeText(ActSetAccount.this, R.string.t_passwd_error, Toast.LENGTH_SHORT).show();
					MyUtils.cacheErrorPasswd(passwd);
				}
			}
		});
	}
}
