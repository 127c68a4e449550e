/*
 * Shows the details of one entry of type ORG_TYPE_COUR, found in BeanMain's shared list by a path
 * of indices passed in the intent. The name, phone and time are shown at once. The account and
 * holder name are shown from the bean if it already has them; otherwise they are fetched from
 * get_org, stored into the same bean with setDetail and then shown. A long press on the account
 * offers to copy it.
 */
package com.seldevan.market.cour;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.market.cons.OrgType;
import com.vellerix.market.R;
import com.vellerix.market.app.BeanMain;
import com.vellerix.market.app.MyUtils;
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

public final class ActCourInfo extends BaseAct{
	@InjectView(id = R.id.asi_wtb) private WdTopBar wtb;
	@InjectView(click="onClickCallBack",id=R.id.id_shop_detail_contact) private TextView tvContact;
	@InjectView(id=R.id.asd_tv_time) private TextView tvTime;
	@InjectView(id=R.id.asd_tv_account) private TextView tvAccount;
	@InjectView(id=R.id.asd_tv_name) private TextView tvCapName;
	private final int ORG_TYPE = OrgType.ORG_TYPE_COUR;
	private BeanCour _cour;
	public static final String INTENT_NAME_POSI = "A";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cour_act_info);
		// posis[0] indexes the top-level list and each later index picks a child of the node
		// before it; e.g. {2, 0} selects child 0 of item 2.
		int[] posis = getIntent().getIntArrayExtra(INTENT_NAME_POSI);
		BeanOrgBase org = BeanMain.getIns().getListCo().get(posis[0]);
		for (int i = 1; i < posis.length; i++) {
			org = org.getListChild().get(posis[i]);
		}
		// The node reached by the path must be a BeanCour, or this cast throws ClassCastException.
		this._cour = (BeanCour) org;
		showShop();
		// A null account means the details have not been loaded yet; once they are fetched they
		// are stored in the shared bean, so opening the screen again skips the request.
		if(_cour.getAccount() == null){
			rqGetDetail();
		}else{
			showInfo();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	private void showShop() {
		wtb.setText(_cour.getName());
		tvContact.setText(_cour.getTel());
		tvTime.setText(MyUtils.getFormatDate(_cour.getTime()));
	}
	private void showInfo() {
		tvAccount.setText(_cour.getAccount());
		tvCapName.setText(_cour.getCap());
		tvAccount.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyAccount();
				// Returning true consumes the long press, so no further click handling runs.
				return true;
			}
		});
	}
	private void copyAccount() {
		new AlertDialog.Builder(this).setPositiveButton(R.string.copy_account,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MyUtils.copy(ActCourInfo.this, tvAccount.getText().toString());
					}
				}).create().show();
	}
	private void rqGetDetail() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", _cour.getId());
		// The server is asked for type ORG_TYPE_COUR (20) along with the entry's id.
		map.put("type", ORG_TYPE);
		String url = MyProperUtil.getUrl(this, "get_org");
		new DhNet(url, map).doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					JSONObject jo = BbgJSONUtil.getJSONObject(response.jSON(), "data");
					// Writes the details into the bean held in BeanMain's list, not into a copy
					// made for this screen.
					_cour.setDetail(jo);
					showInfo();
				}
			}
		});
	}
}
