/*
 * Production server settings, which AppContext.config uses. isProd is true, and the API, domain,
 * OSS and APK addresses are fixed remote hosts. APK names use the official prefix, and the host id
 * is HOST_BBG.
 */
package com.vellerix.market.app;

import com.vellerix.market.R;

public final class UtilsBbg extends BbgConfig {
    @Override
    public long ruleEffectiveDate() {
        return 1772875305452L;
    }

    @Override
    public boolean isProd() {
        return true;
    }

    @Override
    public String getIp() {
        return "https://shop.market-site.example";
    }

    @Override
    public String getDomainName() {
        return "http://www.market-site.example";
    }

    @Override
    public String getUrlOss() {
        return "http://ossd.market-site.example/";
    }


    @Override
    public String getApkServer() {
        return "http://f.market-files.example/" + "f/";
    }

    @Override
    public String getApkPre() {
        return "official";
    }


    @Override
    public int getServerName() {
        return R.string.v_bbg;
    }

    @Override
    public short getHostId() {
        return HOST_BBG;
    }
}
