/*
 * Relative request paths for bug reports, crash reports and user feedback.
 */
package com.vellerix.market.app;

public final class NetUrlCommon {
    public final static String ADD_BUG_INFO = "support/bug/add";
    public final static String BUG_CRASH = "support/bug/crash";
    public final static String FEEDBACK = "support/user/feedback";
}
