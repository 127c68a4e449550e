/*
 * Base list screen whose final onCreate inflates the shared layout and stores the top bar and list
 * in protected fields. It then calls init(), so subclasses can already use both fields inside
 * init.
 */
package com.seldevan.common.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.seldevan.common.R;
import com.seldevan.common.widget.WdTopBar;

/**
 * 1.初始化顶部<br>
 * 2.滚动列表
 */
public abstract class BaseActLv extends BaseAct {

	/** 顶部 */
	protected WdTopBar wtb;

	/** 列表 */
	protected ListView lv;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_act_lv);
		
		this.wtb = (WdTopBar) findViewById(R.id.bal_wtb);
		this.lv = (ListView) findViewById(R.id.bal_lv);
		
		init();
	}

	/**
	 * 初始化
	 */
	protected abstract void init();

	protected final WdTopBar getWtb() {
		return wtb;
	}

}
