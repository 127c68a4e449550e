/*
 * Relative request paths for crash reports, user feedback and bug-info reports.
 */
package com.seldevan.common.util;

/**
 * ADD_BUG_INFO has package access and is read by MyUtils.addBugInfo; the other two are public.
 */
final public class NetUrlCommon {

	// #############################################################
	// ##################支 持 START#############################
	// #############################################################
	/** bug崩溃信息上报 */
	public static final String BUG_CRASH = "support/bug/crash";

	/** 反馈建议上报 */
	public static final String FEEDBACK = "support/user/feedback";
	// #############################################################
	// ##################支 持 END#############################
	// #############################################################

	/** bug信息上报 */
	static final String ADD_BUG_INFO = "support/bug/add";

}
