/*
 * Constants shared across the library: contact and site values, the separator that
 * WdPicPreview.set splits picture strings on, a response code, and a header name with its value.
 */
package com.seldevan.common.util;

public final class BbgCommon {

	/* 调用邮箱 */
	public static final String EMAIL_BBG = "support@mail.example";
	public static final String BBG_FILE_URL = "http://f.shop.example/";

	/** 官方网站 */
	public static final String BBG_WEBSITE = "https://www.shop.example";

	/** 分割字符 */
	public static final String SPLIT_PICS = ",";

	/* 联系电话 */
	public static final String TEL_BBG = "10000000000";

	/** 返回码 */
	public static final short RS_CODE_BBG_UNCODE = 13;

	/** 认证头 */
	public static final String CERCODEKEY = "bbg-cercode";
	public static final String CERCODEVALUE = "YOUR_CERCODE_VALUE";
}
