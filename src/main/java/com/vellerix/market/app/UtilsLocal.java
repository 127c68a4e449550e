/*
 * Non-production settings for a server on the local network. The domain, OSS and APK addresses all
 * come from getIp, APK names use the test prefix, and the host id is HOST_LOCAL.
 */
package com.vellerix.market.app;

import com.vellerix.market.R;

public final class UtilsLocal extends BbgConfig {

    @Override
    public long ruleEffectiveDate() {
        return 1772875305452L;
    }

    @Override
    public boolean isProd() {
        return false;
    }

    @Override
    public String getIp() {
        return "http://192.168.31.106:8080";
    }

    @Override
    public String getDomainName() {
        return getIp();
    }

    /**
     * Built once at construction as getIp plus /f/, and shared by OSS and APK downloads.
     */
    private final String urlOss = getIp() + "/f/";

    @Override
    public String getUrlOss() {
        return urlOss;
    }




    @Override
    public String getApkServer() {
        return urlOss;
    }

    @Override
    public String getApkPre() {
        return "test";
    }


    @Override
    public int getServerName() {
        return R.string.v_test;
    }

    @Override
    public short getHostId() {
        return HOST_LOCAL;
    }
}
