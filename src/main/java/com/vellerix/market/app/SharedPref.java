/*
 * Keeps one SharedPref, built by BbgConfig.initSharedPref, and hands it out through getIns.
 */
package com.vellerix.market.app;

import android.content.Context;

import com.seldevan.common.util.SharedPrefBase;

public final class SharedPref extends SharedPrefBase {

    /**
     * Replaces the shared instance; getIns returns null until this has run.
     */
    static SharedPref initSharedPref(Context mContext) {
        util = new SharedPref(mContext);
        return util;
    }

    public static SharedPref getIns() {
        return util;
    }

    private static SharedPref util;

    private SharedPref(Context mContext) {
        super(mContext);
    }

}
