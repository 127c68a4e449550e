package com.vellerix.market.shop;

/** 状态 */
public interface MerStatus {
	/** 申请中 */
	public static final int STATUS_APPLY = 0;
	/** 已正常开业 */
	public static final int STATUS_NORMAL = 1;
	/** 已停业整顿 */
	public static final int STATUS_SUSPEND = 2;
	/** 已停业取缔 */
	public static final int STATUS_CLOSED = 3;
	/** 已停业没有经营资质 */
	public static final int STATUS_ILLEGAL = 4;
}
