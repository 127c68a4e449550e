package com.vellerix.market.shop;

/** 服务类型 */
public interface ShopType {
	/** 零售商品--服装/日用/饰品/食品/特产/提货 */
	public static final int TYPE_RETAILER = 0;
	/** 餐饮/美食 */
	public static final int TYPE_CATER = TYPE_RETAILER + 1;
	/** 批发商 */
	public static final int TYPE_WHOLESALER = TYPE_CATER << 3;
	/*** 代理---代理商单独存放**/
	/** 文印/彩喷 */
	public static final int TYPE_FRESH = 3;
	/** 水煮/凉菜/小食 */
	public static final int TYPE_WATER = TYPE_FRESH + 1;
	/** 学习/教育 */
	public static final int TYPE_PUPIL = TYPE_WATER + 1;
	/** 活动卖家 */
	public static final int TYPE_AGENT_BUYER = TYPE_WHOLESALER << 2;
	/** 承揽商家 */
	public static final int TYPE_AGENT_WORK = TYPE_AGENT_BUYER << 1;
	/** 拼送版***/
	public static final int TYPE_BGYPSL = TYPE_AGENT_WORK + 1;
	/** 加油站 */
	public static final int TYPE_FILLING_STATION = TYPE_BGYPSL + 1;
	/** 出租商 **/
	public static final int TYPE_LEND = TYPE_FILLING_STATION + 1;
	
}
