/*
 * Company list adapter whose rows are built entirely by AdapterChild from the given company list.
 */
package com.seldevan.market.co;

import android.content.Context;

import java.util.List;

/**
 * 公司列表, 行同子机构列表
 */
public final class AdapterCo extends AdapterChild {

	public AdapterCo(Context mContext, List<BeanCo> listCo) {
		super(mContext, listCo);
	}
}
