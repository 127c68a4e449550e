/*
 * Collects a new marketer's account, name and phone, checks each locally, and posts them together
 * with the main record's id. On a successful answer it builds a BeanMarketChild from the returned
 * data plus the typed values, hands it to the shared BeanMain, and closes with RESULT_OK. On a
 * failed answer it shows the server's msg text and lets the button be tapped again.
 */
package com.seldevan.market.market;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.MyUtils;
import com.vellerix.market.R;
import com.vellerix.market.app.AppContext;
import com.vellerix.market.app.BeanMain;
import com.vellerix.market.utils.BbgJSONUtil;
import com.vellerix.market.utils.MyProperUtil;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

public final class ActAddMarket extends BaseAct
{
	@InjectView(id = R.id.maa_et_account)
	private EditText	etAccount;
	@InjectView(id = R.id.maa_et_name)
	private EditText	etName;
	@InjectView(id = R.id.maa_et_tel)
	private EditText	etTel;
	@InjectView(click = "onClickCallBack", id = R.id.maa_bt_apply)
	private Button		btApply;

	/**
	 * Shared main record: it supplies the owner id sent as mid and receives the new marketer on
	 * success.
	 */
	private BeanMain	_main	= BeanMain.getIns();

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_act_add);
	};

	/**
	 * Bound by name through the click attribute on btApply's InjectView annotation, so renaming it
	 * breaks the button.
	 */
	public void onClickCallBack(View view)
	{
		rqAddMarket();
	}

	private void rqAddMarket()
	{
		// Checks run in order and stop at the first failure with a toast, so nothing is sent; for
		// example, a 5-character account gives t_account_error.
		String account = MyUtils.getTextTelAndAccountInput(etAccount);
		if (account.length() < 6)
		{
			toast(R.string.t_account_error);
			return;
		}
		// Name is taken raw, not through getTextTelAndAccountInput, so any single character
		// passes.
		String name = etName.getText().toString();
		if (name.length() < 1)
		{
			toast(R.string.t_name_null);
			return;
		}
		String tel = MyUtils.getTextTelAndAccountInput(etTel);
		// Exactly 11 characters: both 10 and 12 are rejected.
		if (tel.length() != 11)
		{
			toast(R.string.t_tel_error);
			return;
		}
		// 调用接口
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("account", account);
		map.put("name", name);
		map.put("tel", tel);
		map.put("mid", _main.getId());
		// The button takes no tap until the request answers, so one tap adds one marketer.
		btApply.setClickable(false);
		String url = MyProperUtil.getUrl(this, "add_marketter");
		new DhNet(url, com.vellerix.market.app.MyUtils.packPostData(map)).doPost(new NetTask(this)
		{
			@Override
			public void doInUI(Response response, Integer transfer)
			{
				if (BbgJSONUtil.isSuc(response))
				{
					// id and uid come from the server's data object, while account, name and tel
					// are the typed values; because account is already set, ActMarketDetail shows
					// this entry without fetching details.
					_main.addMarket(new BeanMarketChild(BbgJSONUtil.getJSONObject(response.jSON(), "data"), account, name, tel));
					// The result is set before finish so that the caller receives RESULT_OK.
					setResult(RESULT_OK);
					finish();
				}
				else
				{
					btApply.setClickable(true);
					Toast.makeText(ActAddMarket.this, BbgJSONUtil.getString(response.jSON(), "msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void transfer(Response response, Integer what)
			{
				// The base handling runs first; only the no-network case is added here.
				super.transfer(response, what);
				// -800 (no answer) never reaches doInUI; the button takes a tap again.
				if (what.intValue() == AppContext.CODE_NO_NET)
				{
					btApply.setClickable(true);
				}
			}
		});
	}
}
