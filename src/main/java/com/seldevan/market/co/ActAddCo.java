/*
 * Collects a new alliance company's account, contact name, company name and phone number, and
 * posts them to the "add_org" URL together with the shared BeanMain's id and a share mode. If the
 * server answers with success, the returned id and the entered values become a BeanCo that is
 * added to BeanMain, and the screen finishes with RESULT_OK. Otherwise the apply button is enabled
 * again and the server's "msg" is shown.
 */
package com.seldevan.market.co;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

import org.json.JSONObject;

/**
 * 新增联盟商家
 * */
public final class ActAddCo extends BaseAct {
	
	@InjectView(id = R.id.faa_et_co_name)
	private EditText etCoName;
	@InjectView(id = R.id.faa_et_name)
	private EditText etName;
	@InjectView(id = R.id.faa_et_tel)
	private EditText etTel;
	@InjectView(id = R.id.faa_et_account)
	private EditText etAccount;
	@InjectView(click = "onClickCallBack",id = R.id.faa_bt_apply)
	private Button btApply;
	@InjectView(id = R.id.faa_cb_share)
	private CheckBox cbShare;
	
	/**
	 * Shared instance: its id is sent as "mid", and on success the new company is added to it.
	 */
	private BeanMain _main = BeanMain.getIns();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finance_act_add);
	}
	
	public void onClickCallBack(View v){
		rqAddCo();
	}

	/**
	 * The checks run in a fixed order: account, contact name, company name, then phone. The first
	 * one that fails shows its toast and returns, so nothing is sent. The account must have at
	 * least 6 characters and the phone exactly 11, both counted after
	 * MyUtils.getTextTelAndAccountInput; for example, a 10-digit phone is rejected.
	 */
	private void rqAddCo() {
		final String account = MyUtils.getTextTelAndAccountInput(etAccount);
		if (account.length() < 6) {
			toast(R.string.t_account_error);
			return;
		}
		final String name = etName.getText().toString();
		if (name.length() < 1) {
			toast(R.string.t_name_null);
			return;
		}
		final String coName = etCoName.getText().toString();
		if (coName.length() < 1) {
			toast(R.string.t_co_name_null);
			return;
		}
		final String tel = MyUtils.getTextTelAndAccountInput(etTel);
		if (tel.length() != 11) {
			toast(R.string.t_tel_error);
			return;
		}
		
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("account", account);
		map.put("name", name);
		map.put("tel", tel);
		map.put("orgName",coName);
		// The company fields sit at the top level, while mid and share are nested under "main". A
		// checked box sends SHARE_ALL (2); an unchecked one sends SHARE_BBG (1).
		Map<String,Object> mapMain = new HashMap<String, Object>();
		map.put("main", mapMain);
		mapMain.put("mid", _main.getId());
		mapMain.put("share", cbShare.isChecked()?BeanCo.SHARE_ALL:BeanCo.SHARE_BBG);
		
		// The button takes no tap until the request answers, so one tap adds one company.
		btApply.setClickable(false);
		String url = MyProperUtil.getUrl(this, "add_org");
		new DhNet(url,com.vellerix.market.app.MyUtils.packPostData(map))
		.doPost(
				new NetTask(this) {

					@Override
					public void doInUI(Response response, Integer transfer) {
						if (BbgJSONUtil.isSuc(response)) {
							JSONObject jo = BbgJSONUtil.getJSONObject(response.jSON(),"data");				
							// The bean is built from the id the server returned plus the locally
							// entered values, and the contact name fills the constructor's cap
							// slot. BeanCo's share field keeps its default and is not set from the
							// checkbox.
							BeanCo beanCo = new BeanCo(BbgJSONUtil.getLong(jo, "id"),
									coName, tel, account,name);
							_main.addCo(beanCo);
							setResult(RESULT_OK);
							finish();
						} else {
							btApply.setClickable(true);
							Toast.makeText(ActAddCo.this, BbgJSONUtil.getString(response.jSON(), "msg"), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void transfer(Response response, Integer what) {
						super.transfer(response, what);
						// -800 (no answer) never reaches doInUI; the button takes a tap again.
						if (what == AppContext.CODE_NO_NET) {
							btApply.setClickable(true);
						}
					}
				});
	}

}
