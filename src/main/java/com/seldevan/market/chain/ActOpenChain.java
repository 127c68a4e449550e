/*
 * Form for opening a chain shop under an organization reached through an index path passed as
 * INTENT_EXTRA_POSI. If that organization has no chain child yet, the form offers reuse of its own
 * account and contact name through rbMain and prefills the phone and shop name; otherwise that
 * choice is hidden. addOrg checks the inputs and posts an "add_org" request. On success it appends
 * a new BeanChain to the organization and asks whether to add another. When the request reports no
 * network, mHandler reruns addOrg after a delay, up to a cap tracked by netRequestCount.
 */
package com.seldevan.market.chain;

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

public final class ActOpenChain extends BaseAct {
	public static final String INTENT_EXTRA_POSI = "A";

	/**
	 * Both the type of the new organization and the type looked for among the existing children.
	 */
	private final int ORG_TYPE = OrgType.ORG_TYPE_CHAIN;

	@InjectView(id = R.id.cao_et_org_name)
	private EditText etShopName;
	@InjectView(id = R.id.cao_et_tel)
	private EditText etTel;
	@InjectView(id = R.id.cao_v_account)
	private View vAccount;
	@InjectView(id = R.id.cao_et_account)
	private EditText etAccount;
	@InjectView(id = R.id.cao_et_name)
	private EditText etName;
	@InjectView(id = R.id.cao_v_cap)
	private View vCap;
	@InjectView(click = "onClickCallBack", id = R.id.cao_bt_apply)
	private Button btApply;
	@InjectView(id = R.id.cao_rg_main)
	private View vMain;
	@InjectView(id = R.id.cao_rb_main)
	private RadioButton rbMain;
	@InjectView(id = R.id.cao_rb_new)
	private RadioButton rbNew;

	/**
	 * Cached in onCreate for the progress dialog text.
	 */
	private Resources resources;

	/**
	 * The parent organization; new chains are added to its child list.
	 */
	private BeanOrgBase _org;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chain_act_open);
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
		if (canUseMainAccount()) {
			// The listener is set before setChecked(true), so checking the button at once hides
			// the account and contact-name inputs.
			rbMain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					int visibility;
					if (isChecked) {
						visibility = View.GONE;
					} else {
						visibility = View.VISIBLE;
					}
					vAccount.setVisibility(visibility);
					vCap.setVisibility(visibility);
				}
			});
			rbMain.setChecked(true);
			// append adds the parent's account after the button's existing label.
			rbMain.append(_org.getAccount());
			etTel.setText(_org.getTel());
			etShopName.setText(_org.getName());
		} else {
			vMain.setVisibility(View.GONE);
		}
	}

	/**
	 * 可以使用主账号吗
	 */
	private boolean canUseMainAccount() {
		// Any existing chain-type child disables the main-account option; an empty child list
		// allows it.
		for (BeanOrgBase org : _org.getListChild()) {
			if (org.getType() == ORG_TYPE)
				return false;
		}
		return true;
	}

	public void onClickCallBack(View v) {
		switch (v.getId()) {
		case R.id.cao_bt_apply:
			addOrg();
			break;
		}
	}

	// *****************************************************************
	// 网络访问

	private void addOrg() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
		// With rbMain checked, the parent's account and contact name are reused without checks;
		// otherwise they are read from the inputs and validated.
		final String account;
		final String cap;
		if (rbMain.isChecked()) {
			account = _org.getAccount();
			cap = _org.getCap();
		} else {
			account = MyUtils.getTextTelAndAccountInput(etAccount);
			// Accounts shorter than 6 characters are rejected, e.g. "12345" fails and "123456"
			// passes.
			if (account.length() < 6) {
				toast(R.string.t_account_error);
				return;
			}
			cap = etName.getText().toString().trim();
			if (cap.length() == 0) {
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
		// The phone must be exactly 11 characters after MyUtils.getTextTelAndAccountInput; 10 or
		// 12 is rejected.
		if (tel.length() != 11) {
			toast(R.string.t_tel_error);
			return;
		}

		// Disabled during the request to block repeated submits, and enabled again when doInUI
		// runs.
		btApply.setClickable(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("account", account);
		map.put("name", cap);
		map.put("tel", tel);
		map.put("orgName", sname);
		map.put("type", ORG_TYPE);
		map.put("fid", _org.getId());
		// The whole map, including the nested "chain" map, is packed by packPostData before
		// posting.
		Map<String, Object> mapChain = new HashMap<String, Object>();
		map.put("chain", mapChain);

		String url = MyProperUtil.getUrl(this, "add_org");
		DhNet net = new DhNet(url,
				com.vellerix.market.app.MyUtils.packPostData(map));
		// Posts while a dialog shows the dialog_network_apply text.
		net.doPostInDialog(resources.getString(R.string.dialog_network_apply),
				new NetTask(ActOpenChain.this) {
					@Override
					public void doInUI(Response response, Integer transfer) {
						btApply.setClickable(true);
						if (BbgJSONUtil.isSuc(response)) {
							// 添加成功的操作
							JSONObject jo = BbgJSONUtil.getJSONObject(
									response.jSON(), "data");
							// Builds the local bean from the returned "id" and "lid" plus the
							// submitted values, so the list updates without a reload.
							_org.addChild(new BeanChain(BbgJSONUtil.getLong(jo,
									"id"), account, cap, sname, tel,
									BbgJSONUtil.getLong(jo, "lid")));
							// The company now has a chain, so a further one needs its own account.
							rbNew.setChecked(true);
							vMain.setVisibility(View.GONE);
							// RESULT_OK tells the caller the list changed, even if the user stays
							// to add another chain.
							setResult(RESULT_OK);
							showDialogAddAgain();
						} else {
							Toast.makeText(ActOpenChain.this,
									BbgJSONUtil.getString(response.jSON(),
											"msg"), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void transfer(Response response, Integer what) {
						// Runs alongside the UI callback: a no-network code schedules message 2,
						// and any other code resets the retry count.
						super.transfer(response, what);
						// -800：无网络，延时重试
						if (what == AppContext.CODE_NO_NET) {
							mHandler.sendEmptyMessageDelayed(2, AppContext.NET_REQUEST_DELAY);
						} else {
							netRequestCount = 0;
						}
					}
				});
	}

	/**
	 * Counts handler runs in a row; it resets on a response that is not a no-network one, or when
	 * the cap is reached.
	 */
	private int netRequestCount = 0;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Incremented before the check, so with a cap of N at most N-1 retries run; e.g. N=3
			// means runs 1 and 2 retry, and run 3 shows the no-network toast and resets.
			netRequestCount++;
			if (netRequestCount < AppContext.NET_REQUEST_MAX_COUNT) {
				switch (msg.what) {
				// Reruns the whole addOrg, including validation, with the fields' current values.
				case 2:
					addOrg();
					break;

				// Focuses the account input; this also counts against the cap.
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

	/**
	 * Offers three choices: finish, clear all four fields, or keep them for a similar entry.
	 */
	private void showDialogAddAgain() {
		new AlertDialog.Builder(this).setTitle(R.string.dialog_alert)
				.setMessage(R.string.dm_open_suc)
				.setNeutralButton(R.string.dt_open_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishes with RESULT_OK already set.
						finish();
					}
				}).setNegativeButton(R.string.dt_open_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						etAccount.setText("");
						etName.setText("");
						etShopName.setText("");
						etTel.setText("");
					}
				}).setPositiveButton(R.string.dt_open_similar, new DialogInterface.OnClickListener() {
					// Only dismisses the dialog, leaving the form filled for a similar entry.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}
}
