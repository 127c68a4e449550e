/*
 * Pages a fixed set of ready-made views: position i shows views[i] with titles[i] as its tab
 * title. The page count comes from views alone, so titles needs at least as many entries.
 */
package com.seldevan.common.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 视图分页: 第 i 页为 views[i], 标题为 titles[i].
 */
public final class AdapterPagerView extends PagerAdapter {
	private final View[] views;
	private final String[] titles;

	public AdapterPagerView(View[] views, String[] titles) {
		this.views = views;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return views.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view itself is returned as the page key, which is why isViewFromObject compares by
		// identity. destroyItem detaches it again, so the same view can be added back when its
		// page returns.
		container.addView(views[position]);
		return views[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
