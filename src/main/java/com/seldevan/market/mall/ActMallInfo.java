/*
 * Shows the details of one mall organisation picked from the shared organisation tree in BeanMain.
 * onCreate walks the tree by the index path passed in the intent and fills the basic fields at
 * once. It then either shows the detail fields already held by the BeanMall, or fetches them with
 * a GET request and shows them when the reply succeeds. Taps on the phone, link, public-account
 * and mini-program views all go through onClickCallBack, which dials, offers to open or copy the
 * link, opens the authorisation page in a browser, or starts ActWxMin for the mall.
 */
package com.seldevan.market.mall;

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

final public class ActMallInfo extends BaseAct {

	/**
	 * Intent key for the int array index path: the first entry indexes BeanMain's top-level list
	 * and each later entry indexes the child list of the node reached so far.
	 */
	final public static String INTENT_NAME_POSI = "A";

	@InjectView(id = R.id.asi_wtb)
	private WdTopBar wtb;
	@InjectView(click = "onClickCallBack", id = R.id.mai_tv_tel)
	private TextView tvContact;
	@InjectView(id = R.id.asd_tv_account)
	private TextView tvAccount;
	@InjectView(id = R.id.asd_tv_name)
	private TextView tvCapName;
	@InjectView(id = R.id.asd_tv_time)
	private TextView tvTime;
	@InjectView(click = "onClickCallBack", id = R.id.asd_tv_link)
	private TextView tvLink;

	@InjectView(click = "onClickCallBack", id = R.id.ca_tv_wx_pub_open)
	private TextView tvWxPubOpen;
	@InjectView(id = R.id.ca_tv_wx_pub_status)
	private TextView tvWxPubStatus;
	@InjectView(click = "onClickCallBack", id = R.id.ca_tv_wx_min_create)
	private TextView tvWxMinCreate;
	@InjectView(id = R.id.ca_tv_wx_min_status)
	private TextView tvWxMinStatus;

	private final int ORG_TYPE = OrgType.ORG_TYPE_MALL;
	/**
	 * Root organisation of the index path; its id is passed to ActWxMin along with the mall id.
	 */
	private BeanOrgBase _orgTop;
	private BeanMall _mall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_act_info);

		// For a path {2, 0}, org starts as the third top-level entry, which is kept as _orgTop,
		// and the loop then takes its first child; the node reached last must be a BeanMall or the
		// cast fails.
		int[] posis = getIntent().getIntArrayExtra(INTENT_NAME_POSI);
		BeanOrgBase org = BeanMain.getIns().getListCo().get(posis[0]);
		_orgTop = org;
		for (int i = 1; i < posis.length; i++) {
			org = org.getListChild().get(posis[i]);
		}
		_mall = (BeanMall) org;
		showShop();

		// A null account is taken to mean the detail fields have not been loaded yet, so they are
		// requested; otherwise they are shown straight from the bean.
		if (_mall.getAccount() == null) {
			rqGetDetail();
		} else {
			showInfo();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void showShop() {
		wtb.setText(_mall.getName());
		tvContact.setText(_mall.getTel());
		tvTime.setText(MyUtils.getFormatDate(_mall.getTime()));
	}

	private void showInfo() {
		tvAccount.setText(_mall.getAccount());
		tvCapName.setText(_mall.getCap());
		// setDetail stores -1 when the reply has no link id, so the link row is hidden in that
		// case.
		if (_mall.getLinkId() > -1) {
			tvLink.setText(MyUtils.getLink(_mall.getLinkId()));
		} else {
			tvLink.setVisibility(View.GONE);
		}
		// A bound account replaces the status text and hides the action that would start binding
		// again.
		if (_mall.isWxPubBinded()) {
			tvWxPubStatus.setText(R.string.status_bind);
			tvWxPubOpen.setVisibility(View.GONE);
		}
		if (_mall.isWxMinBinded()) {
			tvWxMinStatus.setText(R.string.status_created);
			tvWxMinCreate.setVisibility(View.GONE);
		}

		tvAccount.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyAccount();
				return true;
			}
		});
	}

	private void copyAccount() {
		new AlertDialog.Builder(this).setPositiveButton(R.string.copy_account, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyUtils.copy(ActMallInfo.this, tvAccount.getText().toString());
			}
		}).create().show();
	}

	private void rqGetDetail() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", _mall.getId());
		map.put("type", ORG_TYPE);
		final String url = MyProperUtil.getUrl(this, "get_org");
		new DhNet(url, map).doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					// The detail is stored on the bean taken from the shared tree before the
					// fields are shown.
					_mall.setDetail(BbgJSONUtil.getJSONObject(response.jSON(), "data"));
					showInfo();
				}
			}
		});
	}

	/**
	 * Registered through the click attribute of the injected views; each case is keyed by the id
	 * of the view it was attached to.
	 */
	public void onClickCallBack(View v) {
		switch (v.getId()) {
		case R.id.mai_tv_tel:
			MyUtils.dial(ActMallInfo.this, _mall.getTel());
			break;
		case R.id.asd_tv_link:
			showDialogLink();
			break;
		case R.id.ca_tv_wx_pub_open: {
			Uri uri = Uri.parse("http://shop.mall-host.example/wei_chat_authority.jsp?sid=" + _mall.getId());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		}
		case R.id.ca_tv_wx_min_create: {
			Intent intent = new Intent(this, ActWxMin.class);
			intent.putExtra(ActWxMin.INTENT_NAME_FK, _mall.getId());
			intent.putExtra(ActWxMin.INTENT_NAME_TOP_ID, _orgTop.getId());
			startActivityForResult(intent, 0);
			break;
		}
		default:
			break;
		}
	}

	private void showDialogLink() {
		new AlertDialog.Builder(this).setPositiveButton(R.string.open_link, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The text shown in tvLink, built by MyUtils.getLink from the link id, is what
				// gets opened or copied.
				Uri uri = Uri.parse(tvLink.getText().toString());
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		}).setNegativeButton(com.seldevan.common.R.string.copy_link, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyUtils.copy(ActMallInfo.this, tvLink.getText().toString());
			}
		}).create().show();
	}
}
