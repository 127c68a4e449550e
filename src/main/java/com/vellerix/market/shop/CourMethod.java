package com.vellerix.market.shop;

/** 配送方式 */
public interface CourMethod {
	/** 到店自取 */
	public static final int RESERVE_INSHOP = 1;
	/** 提前配送 */
	public static final int RESERVE_TAKEN = 2;
	/** 自配送 */
	public static final int SELF = 8;
	/** 自有配送团队 */
	public static final int TEAM = 4;
	/** 第三方--美团/饿了么 */
	public static final int THIRD = 16;
	/** 蛋蛋卡达 */
	public static final int ELE = 32;
	/** 三方-达达 */
	public static final int DADA=64;
	
}
