/*
 * Tab fragment that inflates its layout, injects one text view once the activity is created, and
 * starts the ActBindWx screen when that view is tapped.
 */
package com.vellerix.market.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellerix.market.R;
import com.vellerix.market.activity.ActBindWx;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public final class MainTab04 extends Fragment {

	@InjectView(id = R.id.mt4_tv_finance, click = "onClickCallback")
	private TextView tvFinance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_tab_04, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		InjectUtil.inject(this);
	}

	/**
	 * The click binding calls this method by the name given in the annotation. Its lowercase b
	 * differs from the other tabs' onClickCallBack, so the annotation and this method name must be
	 * changed together.
	 */
	public void onClickCallback(View view) {
		switch (view.getId()) {
		case R.id.mt4_tv_finance:
			startActivity(new Intent(getContext(), ActBindWx.class));
			break;
		default:
			break;
		}
	}
}
