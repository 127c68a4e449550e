package com.vellerix.market;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
