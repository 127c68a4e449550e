/*
 * Base tab screen whose final onCreate inflates a layout holding a top bar, a tab strip and a
 * pager, then runs initView before initData. initView sets the title and builds one pager adapter
 * from the subclass's views and tab titles, then binds the strip to the pager. So getTitleText,
 * initViewList and getArrayTabs all run before initData and cannot rely on anything it sets up.
 */
package com.seldevan.common.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.seldevan.common.R;
import com.seldevan.common.widget.WdTopBar;

public abstract class BaseActTab extends BaseAct {
	private WdTopBar wtb;
	private ViewPager viewPager;
	private TabLayout tab;
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_act_tab);
		
		initView();
		initData();
	}
	
	private void initView() {
		this.wtb = (WdTopBar) findViewById(R.id.bat_wtb);
		tab = (TabLayout) findViewById(R.id.bat_tab);
		viewPager = (ViewPager) findViewById(R.id.bat_vp);

		wtb.setText(getTitleText());

		View[] viewList = initViewList();

		AdapterPagerView adapter = new AdapterPagerView(viewList, getArrayTabs());
		tab.setTabsFromPagerAdapter(adapter);
		viewPager.setAdapter(adapter);
		tab.setTabGravity(TabLayout.GRAVITY_FILL);
		// Binding the strip to the pager keeps the selected tab and the shown page in step.
		tab.setupWithViewPager(viewPager);
	}
	
	/**
	 * 初始化数据
	 */
	protected abstract void initData();
	
	/**
	 * 返回tab文字数组
	 * @return 索引.text 不为空
	 */
	protected abstract String[] getArrayTabs();
	
	/**
	 * 返回列表视图
	 * @return  索引.视图 不能为空
	 */
	protected abstract View[] initViewList();
	
	/**
	 * 返回标题
	 * @return  非空
	 */
	protected abstract String getTitleText();
	
	
	protected final WdTopBar getWtb() {
		return wtb;
	}

	protected final ViewPager getViewPager() {
		return viewPager;
	}

	protected final TabLayout getViewTab() {
		return tab;
	}
}
