package com.seldevan.market.cons;

/**
 * Organization type codes sent as "type" to the server; values are not contiguous.
 */
public interface OrgType {
	/** 主门店 */
	byte ORG_TYPE_OWNER = 0;
	/** 门店 */
	byte ORG_TYPE_SHOP = 1;
	/** 摊位 */
	byte ORG_TYPE_STALL = 2;
	/** 商场 */
	byte ORG_TYPE_MALL = 10;
	/** 理财账号 */
	byte ORG_TYPE_COUR = 20;
	/** 连锁店 */
	byte ORG_TYPE_CHAIN = 15;
}
