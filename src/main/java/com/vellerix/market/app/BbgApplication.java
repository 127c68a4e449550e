/*
 * Runs the base application setup first, then starts Dhroid, and hands the base class
 * AppContext.config as its configuration.
 */
package com.vellerix.market.app;

import com.seldevan.common.util.BbgConfigCommon;

import net.duohuo.dhroid.Dhroid;

public final class BbgApplication extends com.seldevan.common.util.BbgApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        Dhroid.init(this);
    }

    @Override
    protected BbgConfigCommon getBbgConfig() {
        return AppContext.config;
    }
}
