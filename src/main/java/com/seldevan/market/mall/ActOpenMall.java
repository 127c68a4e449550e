/*
 * Form for adding a mall as a child of an organisation picked from the shared tree in BeanMain,
 * using the same intent index path as the info screen. When the parent has no mall child yet, the
 * form offers to reuse the parent's own account and contact person; otherwise the new account and
 * contact must be typed in. addOrg validates the input, posts it, adds the returned mall to the
 * parent's child list and asks whether to leave, clear the form or keep it for a similar entry.
 * When the request reports no network, a Handler runs addOrg again after a delay until a retry
 * limit is reached.
 */
package com.seldevan.market.mall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.MyUtils;
import com.seldevan.market.cons.OrgType;
import com.vellerix.market.R;
import com.vellerix.market.app.AppContext;
import com.vellerix.market.app.BeanMain;
import com.vellerix.market.bean.BeanOrgBase;
import com.vellerix.market.utils.BbgJSONUtil;
import com.vellerix.market.utils.MyProperUtil;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

final public class ActOpenMall extends BaseAct {

	final public static String INTENT_EXTRA_POSI = "A";

	@InjectView(id = R.id.aosi_rg_main)
	private View vMain;
	@InjectView(id = R.id.aosi_rb_main)
	private RadioButton rbMain;
	@InjectView(id = R.id.aosi_rb_new)
	private RadioButton rbNew;

	@InjectView(id = R.id.aosi_v_account)
	private View vAccount;
	@InjectView(id = R.id.aosi_et_account)
	private EditText etAccount;

	@InjectView(id = R.id.aosi_v_cap)
	private View vCap;
	@InjectView(id = R.id.aosi_et_name)
	private EditText etName;

	@InjectView(id = R.id.aosi_et_shop_name)
	private EditText etShopName;

	@InjectView(id = R.id.aosi_et_tel)
	private EditText etTel;
	@InjectView(click = "onClickCallBack", id = R.id.act_open_shop_info_apply)
	private Button btApply;

	private final int ORG_TYPE = OrgType.ORG_TYPE_MALL;
	/**
	 * Parent node that the new mall is attached to; it is the last node on the index path, not a
	 * mall itself.
	 */
	private BeanOrgBase _org;

	private Resources resources;

	@Override
	@SuppressWarnings("all")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_act_open);

		resources = getResources();

		int[] posis = getIntent().getIntArrayExtra(INTENT_EXTRA_POSI);
		BeanOrgBase orgTmp = BeanMain.getIns().getListCo().get(posis[0]);
		for (int i = 1; i < posis.length; i++) {
			orgTmp = orgTmp.getListChild().get(posis[i]);
		}
		_org = orgTmp;

		initView();
	}

	private void initView() {
		// Only the first mall under a parent may reuse the parent's account: any child of mall
		// type turns the choice off and hides the radio group.
		if (canUseMainAccount()) {
			rbMain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking the main-account option hides the typed account and contact fields,
					// because addOrg then takes both from the parent.
					int visibility = isChecked ? View.GONE : View.VISIBLE;
					vAccount.setVisibility(visibility);
					vCap.setVisibility(visibility);
				}
			});
			rbMain.setChecked(true);

			// append adds the parent account after the radio button's existing label text.
			rbMain.append(_org.getAccount());
			etTel.setText(_org.getTel());
			etShopName.setText(_org.getName());
		} else {
			vMain.setVisibility(View.GONE);
		}
	}

	private boolean canUseMainAccount() {
		for (BeanOrgBase org : _org.getListChild()) {
			if (org.getType() == ORG_TYPE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts the retry messages handled so far; it is reset to 0 when a reply arrives without the
	 * no-network code or when the limit is reached.
	 */
	private int netRequestCount = 0;
	private Handler mHandler = new Handler() {
		@SuppressWarnings("all")
		@Override
		public void handleMessage(Message msg) {
			// With NET_REQUEST_MAX_COUNT of 3, for example, the first two no-network retries call
			// addOrg again and the third gives up with a toast and resets the count.
			netRequestCount++;
			if (netRequestCount < AppContext.NET_REQUEST_MAX_COUNT) {
				switch (msg.what) {
				case 2:
					addOrg();
					break;
				case 3:
					etAccount.requestFocus();
					break;
				}
			} else {
				netRequestCount = 0;
				toast(com.seldevan.common.R.string.t_no_net);
			}
		}

	};

	public void onClickCallBack(View v) {
		switch (v.getId()) {
		case R.id.act_open_shop_info_apply:
			addOrg();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("all")
	private void addOrg() {

		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		// 校验输入。
		final String account, name;
		if (rbMain.isChecked()) {
			account = _org.getAccount();
			name = _org.getCap();
		} else {
			account = MyUtils.getTextTelAndAccountInput(etAccount);
			// Account and phone are both read through getTextTelAndAccountInput; an account
			// shorter than 6 characters stops the submission with a toast.
			if (account.length() < 6) {
				toast(R.string.t_account_error);
				return;
			}
			name = etName.getText().toString().trim();
			if (name.length() == 0) {
				toast(R.string.acom_t_cap_name_null);
				return;
			}
		}

		final String sname = etShopName.getText().toString().trim();
		if (sname.length() == 0) {
			toast(R.string.aom_t_name_null);
			return;
		}

		final String tel = MyUtils.getTextTelAndAccountInput(etTel);
		// The phone must be exactly 11 characters long.
		if (tel.length() != 11) {
			toast(R.string.t_tel_error);
			return;
		}

		// Stays disabled until the reply reaches doInUI, so repeated taps do not post the same
		// mall twice.
		btApply.setClickable(false);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("account", account);
		map.put("name", name);
		map.put("tel", tel);
		map.put("orgName", sname);
		map.put("type", ORG_TYPE);
		map.put("fid", _org.getId());
		// An empty nested map is sent under the mall key.
		Map<String, Object> mapShop = new HashMap<String, Object>();
		map.put("mall", mapShop);

		String url = MyProperUtil.getUrl(this, "add_org");

		new DhNet(url, com.vellerix.market.app.MyUtils.packPostData(map)).doPostInDialog(resources.getString(R.string.dialog_network_apply), new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {

				btApply.setClickable(true);

				if (BbgJSONUtil.isSuc(response)) {
					JSONObject jo = BbgJSONUtil.getJSONObject(response.jSON(), "data");
					// The new bean takes its id from the reply and a link id that defaults to 0
					// when lid is absent; only its basic fields are set, since setDetail is not
					// called.
					_org.addChild(new BeanMall(BbgJSONUtil.getLong(jo, "id"), account, name, sname, tel, BbgJSONUtil.getLong(jo, "lid", 0)));
					// RESULT_OK tells the caller the child list changed, even if the user stays on
					// the form.
					setResult(RESULT_OK);
					showDialogAddAgain();
				} else {
					Toast.makeText(ActOpenMall.this, BbgJSONUtil.getString(response.jSON(), "msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void transfer(Response response, Integer what) {
				super.transfer(response, what);
				// A no-network reply schedules message 2, which runs addOrg again after
				// NET_REQUEST_DELAY; any other outcome resets the retry count.
				if (what == AppContext.CODE_NO_NET) {
					mHandler.sendEmptyMessageDelayed(2, AppContext.NET_REQUEST_DELAY);
				} else {
					netRequestCount = 0;
				}
			}
		});
	}

	private void showDialogAddAgain() {
		new AlertDialog.Builder(this).setTitle(R.string.dialog_alert).setMessage(R.string.dm_open_suc).setNeutralButton(R.string.dt_open_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton(R.string.dt_open_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the typed fields so an unrelated new mall can be entered.
				etAccount.setText("");
				etName.setText("");
				etShopName.setText("");
				etTel.setText("");
			}
		}).setPositiveButton(R.string.dt_open_similar, new DialogInterface.OnClickListener() {
			// Leaves the fields as they are so a similar mall can be entered by editing them.
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}
}
