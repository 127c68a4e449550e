package com.vellerix.market.shop;

/** 经营方式 */
public interface ShopMode {
	/** 普通 */
	public static final short MODE_SELF = 0;
	/** 实体店铺 */
	public static final short MODE_STORE = MODE_SELF + 1;
	/** 路边摊 */
	public static final short MODE_STALL = MODE_STORE + 1;

}
