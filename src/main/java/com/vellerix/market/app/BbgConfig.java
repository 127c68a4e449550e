/*
 * Fixes the identity values and storage factories that every server configuration shares, and
 * leaves server addresses to the subclasses UtilsBbg, UtilsLocal and UtilsTest. The factory
 * methods build the database helper, shared preferences, account database and main data object,
 * each through that class's own static init or getter.
 */
package com.vellerix.market.app;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.seldevan.common.course.BeanCourse;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.common.util.MainDOBase;
import com.vellerix.market.R;
import com.vellerix.market.activity.ActLogin;

public abstract class BbgConfig extends BbgConfigCommon {
    @Override
    public final int getAppName() {
        return R.string.app_name;
    }

    @Override
    public final byte getTerm() {
        return -125;
    }

    @Override
    public final String getAppNameEn() {
        return "BbgMarket";
    }

    @Override
    public final String getAppNameEnOld() {
        return "bbgdemo";
    }

    @Override
    public final String getFileProvider() {
        return "com.vellerix.market.FileProvider";
    }

    @Override
    public final BeanCourse[] getCourse() {
        // No courses: an empty array, not null.
        return new BeanCourse[]{};
    }

    @Override
    protected final byte getIcpNum() {
        return 0;
    }

    @Override
    public final String getVideoUrl(final int course) {
        // The course argument is ignored, so every course gets the same address.
        return "https://www.market-site.example";
    }

    @Override
    public final Class<?> getActLogin() {
        return ActLogin.class;
    }



    @Override
    protected final SQLiteOpenHelper getDbHelper(Context context, String appNameEn) {
        // DBHelper keeps one instance, so later calls get the first helper whatever name they
        // pass.
        return DBHelper.getInstance(context, appNameEn);
    }

    @Override
    protected final SharedPref initSharedPref(Application mContext) {
        // Each call replaces SharedPref's static instance.
        return SharedPref.initSharedPref(mContext);
    }

    @Override
    public final MainDOBase getMainDO() {
        return BeanMain.getIns();
    }

    @Override
    protected final DBAccount initDBAccount(Application mContext) {
        // Each call replaces DBAccount's static instance.
        return DBAccount.initDBAccount(mContext);
    }
}
