/*
 * Home tab fragment: it inflates its layout, then injects four buttons whose clicks all go to
 * onClickCallBack. Two buttons open public web pages through ACTION_VIEW. The other two start
 * entry screens for a result, with request codes 1 and 2.
 */
package com.vellerix.market.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.seldevan.market.co.ActAddCo;
import com.seldevan.market.market.ActAddMarket;
import com.vellerix.market.R;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 首页
 * 
 */
public final class MainTab01 extends Fragment {

	@InjectView(id = R.id.mt1_bt_wepay, click = "onClickCallBack")
	private Button btWepay; // 打开微信支付
	@InjectView(id = R.id.id_tab_01_we_chat, click = "onClickCallBack")
	private Button btWechat; // 打开微信公众号
	@InjectView(id = R.id.mt1_bt_finance, click = "onClickCallBack")
	private Button btOpenShop;
	@InjectView(id = R.id.mt1_bt_market, click = "onClickCallBack")
	private Button btOpenMarket; // 开通菜市场

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_tab_01, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// use annotation
		InjectUtil.inject(MainTab01.this);
	}

	/**
	 * The click bindings named in each annotation call this method. The view id picks the action,
	 * and any other id does nothing.
	 */
	public void onClickCallBack(View v) {
		switch (v.getId()) {
		case R.id.mt1_bt_wepay:
			getContext().startActivity(
					new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://pay.weixin.qq.com")));
			break;
		case R.id.id_tab_01_we_chat:
			getContext().startActivity(
					new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://mp.weixin.qq.com")));
			break;
		case R.id.mt1_bt_finance:
			// 开通财务 - 进入信息输入页面
			startActivityForResult(new Intent(getContext(), ActAddCo.class), 1);
			break;
		case R.id.mt1_bt_market:
			startActivityForResult(new Intent(getContext(),
					ActAddMarket.class), 2);
			break;
		default:
			break;
		}
	}
}
