/*
 * Relative request paths for user account actions and the app version check, kept as string
 * constants so every caller uses the same spelling of each path.
 */
package com.seldevan.common.util;

/**
 * Holds only static final String literals, which are compile-time constants copied into each class
 * that reads them, so changing one means recompiling those classes.
 */
public class NetUrlBbg {
	// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
	// ↓↓↓↓↓↓↓↓↓↓↓↓ user ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
	public static final String LOGIN = "user/login";
	public static final String GET_USER_INFO = "user/getInfoBase";
	public static final String SET_ACCOUNT = "user/setAccount";

	/** 修改自己的姓名 */
	public static final String SET_USER_NAME = "user/setMyName";

	/** 修改自己的电话号码 */
	public static final String SET_USER_TEL = "user/setTel";

	/** 修改密码 */
	public static final String SET_PASSWD = "user/modify_passwd";
	// ↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑
	// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

	// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
	// ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓ 通用 ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
	public static final String APP_VERSION = "business/get_apk_version";
	// ↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑
	// %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
}
