/*
 * Main screen with a row of tab buttons, each showing one fragment in the content area. tabIds and
 * tabs are parallel arrays indexed by tab number, and current holds the shown index, -1 until the
 * first tab opens. A fragment is added on its first visit and afterwards only hidden and shown, so
 * it keeps its state across switches.
 */
package com.vellerix.market.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.course.FgCourse;
import com.seldevan.common.util.UpdateManager;
import com.seldevan.market.co.FgCo;
import com.seldevan.market.market.FgMarketter;
import com.vellerix.market.R;
import com.vellerix.market.fragment.MainTab01;
import com.vellerix.market.fragment.MainTab03;
import com.vellerix.market.fragment.MainTab04;

/**
 * 主界面: 底部标签切换首页, 公司, 市场人员, 订单, 我的, 帮助.
 */
public final class ActMain extends BaseAct {
	private final int[] tabIds = { R.id.am_tab_home, R.id.am_tab_co, R.id.am_tab_market, R.id.am_tab_order,
			R.id.am_tab_me, R.id.am_tab_help };
	private final Fragment[] tabs = { new MainTab01(), new FgCo(), new FgMarketter(), new MainTab03(),
			new MainTab04(), new FgCourse() };
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);

		for (int i = 0; i < tabIds.length; i++) {
			final int tab = i;
			findViewById(tabIds[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
		}
		// Tab 0 is shown first.
		showTab(0);

		// 自动登录时没有经过登录表单, 在此静默检查更新
		if (getIntent().getBooleanExtra("isAutoLogin", false)) {
			new UpdateManager(this).checkNewVersion(false);
		}
	}

	private void showTab(int tab) {
		// Clicking the tab that is already open does nothing.
		if (tab == current) {
			return;
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Skipped only on the first call, while current is still -1 and nothing is shown.
		if (current >= 0) {
			ft.hide(tabs[current]);
			findViewById(tabIds[current]).setSelected(false);
		}
		if (tabs[tab].isAdded()) {
			ft.show(tabs[tab]);
		} else {
			ft.add(R.id.am_content, tabs[tab]);
		}
		ft.commit();
		findViewById(tabIds[tab]).setSelected(true);
		current = tab;
	}
}
