/*
 * Relative request paths for marketer details, marketer login and the org list.
 */
package com.vellerix.market.app;

public final class NetUrlBbg {

    public final static String MARKETTER_GET_DETAIL = "business/getMarketterDetail";

    public final static String LOGIN_MAIN = "business/marketterLogin";

    public final static String CO_GET_LIST = "org/get_org_list";
}
