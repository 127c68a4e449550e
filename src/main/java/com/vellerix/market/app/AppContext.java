/*
 * Holds app-wide constants, with config fixed to the UtilsBbg production settings.
 */
package com.vellerix.market.app;

public final class AppContext {

    public final static BbgConfig config = new UtilsBbg();
    public final static int NET_REQUEST_MAX_COUNT = 3;
    public final static int NET_REQUEST_DELAY = 10;

    public final static int CODE_NO_NET = -800;
    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    public final static long DAY_LENGTH = 86400000;
}
