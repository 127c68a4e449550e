/*
 * Payment method flags, each a separate bit, so several can be combined in one int.
 */
package com.seldevan.market.cons;

public interface PayMethod {
	/**
	 * The default 0x6 equals PAYMETHOD_ZHIFUBAO | PAYMETHOD_WECHAT (0x2 | 0x4).
	 */
	int PAYMETHOD_DEF = 0x6;
	
	int PAYMETHOD_OFFLINE = 0x1;
	int PAYMETHOD_ZHIFUBAO= 0x2;
	int PAYMETHOD_WECHAT = 0x4;
	int PAYMETHOD_YINLIAN = 0x8;
	int PAYMETHOD_BBG = 0x10;
	int PAYMETHOD_SELF = 0x20;
	int PAYMETHOD_CARD = 0x40;
	int PAYMETHOD_ORG_BUY = 0x80;
}
