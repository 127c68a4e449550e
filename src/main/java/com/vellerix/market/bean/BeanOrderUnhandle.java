/*
 * Holds one unhandled order: a shop's address, name, contact, type, count and time. It also maps
 * the numeric shop type to its display name.
 */
package com.vellerix.market.bean;

import android.content.res.Resources;

import com.vellerix.market.R;
import com.vellerix.market.shop.ShopType;

import java.util.Date;

/**
 * 未处理订单
 */
public final class BeanOrderUnhandle {
	/** 店铺类型, 顺序同 R.array.shop_types */
	private static final int[] SHOP_TYPES = { ShopType.TYPE_RETAILER, ShopType.TYPE_CATER, ShopType.TYPE_FRESH,
			ShopType.TYPE_WATER, ShopType.TYPE_WHOLESALER, ShopType.TYPE_PUPIL, ShopType.TYPE_AGENT_BUYER,
			ShopType.TYPE_AGENT_WORK, ShopType.TYPE_BGYPSL, ShopType.TYPE_FILLING_STATION, ShopType.TYPE_LEND };

	private long sbid;
	private String addr, name, contact;
	private int type, num;
	private Date time;

	public BeanOrderUnhandle(long sbid, String addr, String name, String contact, int type, int num, Date time) {
		this.sbid = sbid;
		this.addr = addr;
		this.name = name;
		this.contact = contact;
		this.type = type;
		this.num = num;
		this.time = time;
	}

	public String getContact() {
		return contact;
	}

	public int getNum() {
		return num;
	}

	/** 店铺类型的名称, 未知类型为空 */
	public String getShopType(Resources res) {
		// Linear search for the type's position in SHOP_TYPES, which is the index into the string
		// array. For example, a type equal to ShopType.TYPE_FRESH sits at index 2 and gives the
		// third name. A type missing from the list falls through to the empty string.
		for (int i = 0; i < SHOP_TYPES.length; i++) {
			if (SHOP_TYPES[i] == type) {
				return res.getStringArray(R.array.shop_types)[i];
			}
		}
		return "";
	}

	public String getName() {
		return name;
	}

	public Date getTime() {
		return time;
	}
}
