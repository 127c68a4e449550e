/*
 * Shows one shop's detail screen. It finds the shop bean by following an index path from the
 * intent through the cached organisation tree and fills the name, phone and time at once. It then
 * fills the account, address, link, WeChat status and scores, either straight from the bean or
 * after fetching the detail from the server. Clicks on the contact, link and two WeChat views all
 * go through one handler, which dials, opens a dialog or starts another screen.
 */
package com.vellerix.market.shop;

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

public final class ActShopInfo extends BaseAct {
	/** 店铺在组织树中的位置路径 */
	public static final String INTENT_NAME_POSI = "A";
	/** 标题栏 */
	@InjectView(id = R.id.asi_wtb)
	private WdTopBar wtb;
	/** 联系方式 */
	@InjectView(id = R.id.id_shop_detail_contact, click = "onClickCallBack")
	private TextView tvContact;
	/** 经营时间 */
	@InjectView(id = R.id.asd_tv_time)
	private TextView tvTime;
	/** 店铺帐号 */
	@InjectView(id = R.id.asd_tv_account)
	private TextView tvAccount;
	/** 法定代表 */
	@InjectView(id = R.id.asd_tv_name)
	private TextView tvCapName;
	/** 店铺地址 */
	@InjectView(id = R.id.asd_tv_addr)
	private TextView tvAddr;
	/** 店铺链接 */
	@InjectView(id = R.id.asd_tv_link, click = "onClickCallBack")
	private TextView tvLink;
	/** 绑定公众号状态 */
	@InjectView(id = R.id.ca_tv_wx_pub_status)
	private TextView tvWxPubStatus;
	/** 开通公众号 */
	@InjectView(id = R.id.ca_tv_wx_pub_open, click = "onClickCallBack")
	private TextView tvWxPubOpen;
	/** 微信小程序状态 */
	@InjectView(id = R.id.ca_tv_wx_min_status)
	private TextView tvWxMinStatus;
	/** 创建微信小程序 */
	@InjectView(id = R.id.ca_tv_wx_min_create, click = "onClickCallBack")
	private TextView tvWxMinCreate;

	/** 评分视图 */
	@InjectView(id = R.id.asd_v_score)
	private View vScore;
	/** 评分 */
	@InjectView(id = R.id.asd_tv_score_avg)
	private TextView tvScoreAvg;
	@InjectView(id = R.id.asd_tv_score_num)
	private TextView tvScoreNum;
	@InjectView(id = R.id.asd_tv_score_all)
	private TextView tvScoreAll;
	@InjectView(id = R.id.asd_tv_score_null)
	private TextView tvScoreNull;

	/** 该店铺 */
	private ShopBean _shop;
	/** 顶级的组织 */
	private BeanOrgBase _orgTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shop_info);
		// 查找相应的清单
		int[] posis = getIntent().getIntArrayExtra(INTENT_NAME_POSI);
		// posis must hold at least one index: the first picks a top-level organisation from
		// BeanMain's list, and each later one picks a child of the node before it; for example {2,
		// 0, 3} takes the third top organisation, then its first child, then that child's fourth
		// child.
		BeanOrgBase org = BeanMain.getIns().getListCo().get(posis[0]);
		// The root is kept because the mini program screen needs the top organisation's id.
		_orgTop = org;
		for (int i = 1; i < posis.length; i++) {
			org = org.getListChild().get(posis[i]);
		}
		// The node at the end of the path must be a ShopBean, or this cast throws
		// ClassCastException.
		_shop = (ShopBean) org;
		showShop();

		// A null account is taken to mean the detail has not been loaded into this bean yet, so it
		// is fetched before showInfo runs; otherwise the cached bean is shown at once.
		if (_shop.getAccount() == null)
			rqGetDetail();
		else
			showInfo();
	}

	/**
	 * Results are not acted on, including the one from the mini program screen started with
	 * request code 0, so the WeChat status shown is not refreshed on return.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Shows the base fields that do not wait for the detail request: the name in the title bar,
	 * the phone and the formatted time.
	 */
	private void showShop() {
		wtb.setText(_shop.getName());
		tvContact.setText(_shop.getTel());
		tvTime.setText(MyUtils.getFormatDate(_shop.getTime()));
	}

	private void showInfo() {
		tvAccount.setText(_shop.getAccount());
		tvCapName.setText(_shop.getCap());

		tvAddr.setText(_shop.getAddr());
		// ShopBean stores -1 when the detail has no link id, so any id of 0 or above gets a link
		// text from MyUtils.getLink, while -1 hides the view.
		if (_shop.getLinkId() > -1)
			tvLink.setText(MyUtils.getLink(_shop.getLinkId()));
		else
			// 检测链接有无
			tvLink.setVisibility(View.GONE);

		// When not bound, the layout's own status text and the open action stay visible.
		if (_shop.isWxPubBinded()) {
			tvWxPubStatus.setText(R.string.status_bind);
			tvWxPubOpen.setVisibility(View.GONE);
		}

		if (_shop.isWxMinBinded()) {
			tvWxMinStatus.setText(R.string.status_created);
			tvWxMinCreate.setVisibility(View.GONE);
		}

		// 评分
		if (_shop.getScoreNum() > 0) {
			// score is the truncated average worked out in ShopBean.setDetail; with no ratings the
			// whole score view is hidden instead.
			tvScoreNull.setVisibility(View.GONE);
			tvScoreNum.setText(Integer.toString(_shop.getScoreNum()));
			tvScoreAll.setText(Integer.toString(_shop.getScoreAll()));
			tvScoreAvg.setText(Integer.toString(_shop.getScore()));
		} else
			vScore.setVisibility(View.GONE);

		// 长按拷贝帐号
		tvAccount.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyAccount();
				// The listener is set only here, so copying by long press works only after the
				// account is shown; returning true consumes the press.
				return true;
			}
		});
	}

	/** 拷贝帐号 */
	private void copyAccount() {
		new AlertDialog.Builder(this).setPositiveButton(R.string.copy_account,
				new DialogInterface.OnClickListener() {// 拷贝帐号
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Copies the displayed account text rather than reading the bean again.
						MyUtils.copy(ActShopInfo.this, tvAccount.getText().toString());
					}
				}).create().show();
	}

	/** 请求--详情 */
	private void rqGetDetail() {
		// 参数
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", _shop.getId());
		map.put("type", OrgType.ORG_TYPE_SHOP);

		String url = MyProperUtil.getUrl(this, "get_org");
		new DhNet(url, map).doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// On failure nothing further happens, so the account, address, link and score
				// views keep their layout defaults.
				if (BbgJSONUtil.isSuc(response)) {
					// The response's data object goes to setDetail, which reads its shop member,
					// before showInfo reads the filled bean.
					_shop.setDetail(BbgJSONUtil.getJSONObject(response.jSON(), "data"));
					showInfo();
				}
			}
		});
	}

	/**
	 * Bound through the click attribute of the InjectView annotations on the contact, link and two
	 * WeChat views; any other id does nothing.
	 */
	public void onClickCallBack(View v) {
		switch (v.getId()) {
		case R.id.id_shop_detail_contact:
			MyUtils.dial(this, _shop.getTel());
			break;
		case R.id.ca_tv_wx_pub_open://微信
			// Opens a browser page for public account authorisation, with the shop id passed as
			// the sid parameter.
			Uri uri = Uri
					.parse("http://shop.example/wei_chat_authority.jsp?sid=" + _shop.getId());
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		case R.id.ca_tv_wx_min_create:
			Intent intent = new Intent(this, ActWxMin.class);
			intent.putExtra(ActWxMin.INTENT_NAME_FK, _shop.getId());
			// Passes the shop id and the root organisation id kept in onCreate.
			intent.putExtra(ActWxMin.INTENT_NAME_TOP_ID, _orgTop.getId());
			startActivityForResult(intent, 0);
			break;
		case R.id.asd_tv_link:
			showDialogLink();
			break;
		}
	}

	/** 显示链接 */
	private void showDialogLink() {
		new AlertDialog.Builder(this).setPositiveButton(R.string.open_link,
				new DialogInterface.OnClickListener() {// 打开链接
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the link text set by showInfo as the URI.
						Uri uri = Uri.parse(tvLink.getText().toString());
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				}).setNegativeButton(R.string.copy_link, new DialogInterface.OnClickListener() {// 拷贝链接
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyUtils.copy(ActShopInfo.this, tvLink.getText().toString());
			}
		}).create().show();
	}

}
