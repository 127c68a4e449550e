/*
 * Declares the environment queries: production flag, server name and addresses.
 */
package com.vellerix.market.app;

public interface IUtils {
    boolean isProd();

    int getServerName();

    String getIp();

    String getUrlOss();

    String getApkPre();
}
