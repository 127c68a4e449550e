/*
 * Form that adds a new child of type ORG_TYPE_COUR under an existing node, located by an index
 * path into BeanMain's list as in ActCourInfo. If the parent has no child of that type yet, the
 * user may reuse the parent's account and holder name instead of typing new ones. addOrg checks
 * the input and posts it to add_org. On success it appends a BeanCour to the parent's children and
 * finishes with RESULT_OK; on failure it re-enables the button and shows the server's msg. When
 * the network is missing, mHandler calls addOrg again after a delay until a retry limit is
 * reached.
 */
package com.seldevan.market.cour;

import android.content.Context;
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

public final class ActOpenCour extends BaseAct{
	public static final String INTENT_EXTRA_POSI = "A";
	@InjectView(id=R.id.aosi_rg_main)private View vMain;
	@InjectView(id=R.id.aosi_v_cap)private View vCap;
	@InjectView(id=R.id.aosi_v_account)private View vAccount;
	@InjectView(id=R.id.aosi_et_name)private EditText etName;
	@InjectView(id=R.id.aosi_et_tel)private EditText etTel;
	@InjectView(id=R.id.aosi_et_account)private EditText etAccount;
	@InjectView(id=R.id.aosi_et_shop_name)private EditText etShopName;
	@InjectView(id=R.id.aosi_rb_new)private RadioButton rbNew;
	@InjectView(id=R.id.aosi_rb_main)private RadioButton rbMain;
	@InjectView(click="onClickCallBack",id=R.id.act_open_shop_info_apply)private Button btApply;
	private BeanOrgBase _org;
	private final int ORG_TYPE = OrgType.ORG_TYPE_COUR;
	private Resources resources ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cour_act_open);
		resources = getResources();
		int[] posis = getIntent().getIntArrayExtra(INTENT_EXTRA_POSI);
		BeanOrgBase orgTmp = BeanMain.getIns().getListCo().get(posis[0]);
		for (int i = 1; i < posis.length; i++) {
			orgTmp = orgTmp.getListChild().get(posis[i]);
		}
		this._org = orgTmp;
		initView();
	}
	private void initView() {
		// Reusing the parent's account is offered only while no existing child has ORG_TYPE;
		// otherwise the whole choice group is hidden.
		if(canUseMainAccount()){
			// The listener is attached before setChecked(true), so that call runs it when the
			// state changes and hides the account and holder fields from the start.
			rbMain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					int visibility = isChecked ? View.GONE : View.VISIBLE;
					vAccount.setVisibility(visibility);
					vCap.setVisibility(visibility);
				}
			});
			rbMain.setChecked(true);
			// Adds the parent's account to the end of the radio button's label.
			rbMain.append(_org.getAccount());
		}else vMain.setVisibility(View.GONE);
	}
	private boolean canUseMainAccount(){
		for(BeanOrgBase org : _org.getListChild()){
			if(org.getType() == ORG_TYPE){
				return false;
			}
		}
		return true;
	}
	public void onClickCallBack(View v) {
		switch (v.getId()) {
		case R.id.act_open_shop_info_apply:
			addOrg();
			break;
		default:
			break;
		}
	}
	private void addOrg() {
		//隐藏软键盘
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))  
	    .hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); 
		final String account ,name;
		// Reusing the parent's account takes both values from the parent and skips their input
		// checks.
		if(rbMain.isChecked()){
			account = _org.getAccount();
			name = _org.getCap();
		}else{
			account = MyUtils.getTextTelAndAccountInput(etAccount);
			// A typed account needs at least 6 characters, and the phone below must be exactly 11.
			if(account.length() < 6){
				toast(R.string.t_account_error);
				return;
			}
			name = etName.getText().toString().trim();
			if(0 == name.length()){
				toast(R.string.asoi_t_cap_name_null);
				return;
			}
		}
		final String sname = etShopName.getText().toString().trim();
		if(0 == sname.length()){
			toast(R.string.t_shop_name_null);
			return ;
		}
		final String tel = MyUtils.getTextTelAndAccountInput(etTel);
		if(11 != tel.length()){
			toast(R.string.t_tel_error);
			return ;
		}
		// The button stays disabled while the request runs, so it cannot be sent twice; only the
		// failure branch enables it again, since success finishes the activity.
		btApply.setClickable(false);
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("account", account);
		map.put("name", name);
		map.put("tel", tel);
		map.put("orgName", sname);
		map.put("type", ORG_TYPE);
		map.put("fid", _org.getId());
		Map<String,Object> mapShop = new HashMap<String,Object>();
		// The request sends an empty nested object under the key "cour".
		map.put("cour", mapShop);
		String url = MyProperUtil.getUrl(this, "add_org");
		new DhNet(url, com.vellerix.market.app.MyUtils.packPostData(map)).doPostInDialog(resources.getString(R.string.dialog_network_apply), new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					JSONObject jo = BbgJSONUtil.getJSONObject(response.jSON(), "data");
					// The new bean takes the id from the response plus the values sent; the
					// constructor reorders them into the base class's order.
					_org.addChild(new BeanCour(BbgJSONUtil.getLong(jo, "id"), account,name,sname,tel ));
					toast(R.string.asoi_t_add_suc);
					setResult(RESULT_OK);
					finish();
				} else {
					btApply.setClickable(true);
					Toast.makeText(ActOpenCour.this, BbgJSONUtil.getString(response.jSON(), "msg"), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void transfer(Response response, Integer what) {
				super.transfer(response, what);
				if(what.intValue() == AppContext.CODE_NO_NET){
					mHandler.sendEmptyMessageDelayed(MESSAGE_INFORM_ADD_SHOP, AppContext.NET_REQUEST_DELAY);
				}else{
					netRequestCount = 0;
				}
			}
		});
	
	}
	
	
	private final int MESSAGE_INFORM_ADD_SHOP = 2;
	private final int MESSAGE_FOCUS = 3;
	private int netRequestCount = 0;
	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread,
	 * where addOrg may touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each message counts as one attempt; once the count reaches NET_REQUEST_MAX_COUNT it
			// is reset and a no-network toast is shown instead. If the limit were 3, for example,
			// messages 1 and 2 would retry and the third would give the toast.
			netRequestCount++;
			if(netRequestCount < AppContext.NET_REQUEST_MAX_COUNT){
				switch (msg.what) {
				case MESSAGE_INFORM_ADD_SHOP:
					addOrg();
					break;
				case MESSAGE_FOCUS:
					etAccount.requestFocus();
					break;
				}
			}else{
				netRequestCount = 0;
				toast(com.seldevan.common.R.string.t_no_net);
			}
		}
	};

}
