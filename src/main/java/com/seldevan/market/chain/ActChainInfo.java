/*
 * Shows the details of one chain shop, found by a path of list indexes passed under
 * INTENT_NAME_POSI. The first index picks a company from BeanMain's list, and each further index
 * steps into that organization's child list. showShop fills the name, phone and creation time at
 * once. showInfo fills the account-dependent fields, either straight away when the bean already
 * holds an account or after rqGetDetail loads "get_org" and stores the result on the bean. Taps
 * reach onClickCallBack, which dials, offers the link dialog, opens the public-account
 * authorization page or starts ActWxMin.
 */
package com.seldevan.market.chain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.market.cons.OrgType;
import com.vellerix.market.R;
import com.vellerix.market.activity.ActWxMin;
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

public final class ActChainInfo extends BaseAct {
	/**
	 * Sent as "type" in the detail request.
	 */
	private final int ORG_TYPE = OrgType.ORG_TYPE_CHAIN;
	/**
	 * Extra key for the index array, e.g. {2, 0} means company 2 in BeanMain's list, then its
	 * child 0.
	 */
	public static final String INTENT_NAME_POSI = "A";

	/**
	 * Fields marked InjectView are bound to layout views by id, and the click attribute names
	 * onClickCallBack as the tap handler.
	 */
	@InjectView(id = R.id.cai_wtb)
	private WdTopBar wtb;
	@InjectView(click = "onClickCallBack", id = R.id.cai_tv_tel)
	private TextView tvContact;
	@InjectView(id = R.id.cai_tv_name)
	private TextView tvCapName;
	@InjectView(id = R.id.cai_tv_time)
	private TextView tvTime;
	@InjectView(id = R.id.cai_tv_account)
	private TextView tvAccount;
	@InjectView(click = "onClickCallBack", id = R.id.cai_tv_link)
	private TextView tvLink;
	@InjectView(id = R.id.cai_tv_wx_pub_status)
	private TextView tvWxPubStatus;
	@InjectView(click = "onClickCallBack", id = R.id.cai_tv_wx_pub_open)
	private TextView tvWxPubOpen;
	@InjectView(id = R.id.cai_tv_wx_min_status)
	private TextView tvWxMinStatus;
	@InjectView(click = "onClickCallBack", id = R.id.cai_tv_wx_min_create)
	private TextView tvWxMinCreate;

	private BeanChain _chain;
	/**
	 * The top-level company at posis[0]; its id is passed to ActWxMin.
	 */
	private BeanOrgBase _orgTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chain_act_info);

		int[] posis = getIntent().getIntArrayExtra(INTENT_NAME_POSI);
		// The path must hold at least one in-range index, and the last organization reached must
		// be a BeanChain, or the cast below throws ClassCastException.
		BeanOrgBase org = BeanMain.getIns().getListCo().get(posis[0]);
		_orgTop = org;
		for (int i = 1; i < posis.length; i++) {
			org = org.getListChild().get(posis[i]);
		}
		_chain = (BeanChain) org;

		showShop();
		// A null account is taken to mean the details are not loaded yet, so they are fetched;
		// otherwise the cached bean is shown as it is.
		if (_chain.getAccount() == null) {
			rqGetDetail();
		} else {
			showInfo();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * 直接填入可以显示的数据
	 */
	private void showShop() {
		wtb.setText(_chain.getName());
		tvContact.setText(_chain.getTel());
		tvTime.setText(MyUtils.getFormatDate(_chain.getTime()));
	}

	/**
	 * 显示编辑的具体操作的数据
	 */
	private void showInfo() {
		tvAccount.setText(_chain.getAccount());
		tvCapName.setText(_chain.getCap());
		// setDetail stores -1 when "lid" is missing, so the link row is hidden in that case.
		if (_chain.getLinkId() > -1) {
			tvLink.setText(MyUtils.getLink(_chain.getLinkId()));
		} else {
			tvLink.setVisibility(View.GONE);
		}
		// The binding flags only change the status text and hide the action buttons; when unbound,
		// the layout's default text and buttons stay.
		if (_chain.isWxPubBinded()) {
			tvWxPubStatus.setText(R.string.status_bind);
			tvWxPubOpen.setVisibility(View.GONE);
		}
		if (_chain.isWxMinBinded()) {
			tvWxMinStatus.setText(R.string.status_created);
			tvWxMinCreate.setVisibility(View.GONE);
		}
		// The copy long-press is set up only once the account data is shown.
		tvAccount.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyAccount();
				return true;
			}
		});
	}

	private void copyAccount() {
		new AlertDialog.Builder(this).setPositiveButton(R.string.copy_account,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Copies the account text currently shown, not the bean field.
						MyUtils.copy(ActChainInfo.this, tvAccount.getText()
								.toString());
					}
				}).create().show();
	}

	// ************************************************************************************************
	// 网络访问区

	/**
	 * 发送网络获取店铺信息
	 */
	private void rqGetDetail() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The request carries the shop id and the chain org type; when isSuc fails, nothing is
		// updated and the account fields stay as laid out.
		map.put("id", _chain.getId());
		map.put("type", ORG_TYPE);
		String url = MyProperUtil.getUrl(this, "get_org");
		new DhNet(url, map).doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					// BeanChain.setDetail parses this "data" object and also reads its nested
					// "chain" object.
					_chain.setDetail(BbgJSONUtil.getJSONObject(response.jSON(),
							"data"));
					showInfo();
				}
			}

		});
	}

	public void onClickCallBack(View v) {
		switch (v.getId()) {
		case R.id.cai_tv_tel:
			MyUtils.dial(this, _chain.getTel());
			break;
		case R.id.cai_tv_link:
			showDialogLink();
			break;
		case R.id.cai_tv_wx_pub_open:
			// Opens the authorization page in a browser, with the shop id passed as sid.
			Uri uri = Uri
					.parse("http://shop.market.example/wei_chat_authority.jsp?sid="
							+ _chain.getId());
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		case R.id.cai_tv_wx_min_create:
			Intent intent = new Intent(this, ActWxMin.class);
			intent.putExtra(ActWxMin.INTENT_NAME_FK, _chain.getId());
			intent.putExtra(ActWxMin.INTENT_NAME_TOP_ID, _orgTop.getId());
			// Passes the shop id and the top company id and uses request code 0.
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}

	/**
	 * The positive button opens the link with ACTION_VIEW and the negative button copies it; both
	 * read the displayed tvLink text, so that text must be a full URI for a viewer to resolve it.
	 */
	private void showDialogLink() {
		new AlertDialog.Builder(this).setPositiveButton(R.string.open_link,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(tvLink.getText().toString());
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				})
				.setNegativeButton(com.seldevan.common.R.string.copy_link,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MyUtils.copy(ActChainInfo.this,
										tvLink.getText().toString());
							}
						}).create().show();
	}
}
