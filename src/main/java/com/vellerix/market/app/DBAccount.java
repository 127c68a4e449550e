/*
 * Adapts the shared account database base class to this app. The only data it adds is an fid
 * column, filled from the login reply and named in the dpm column list. The other hooks are empty,
 * so main and user rows get only what the base class writes.
 */
package com.vellerix.market.app;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.seldevan.common.util.DBAccountBase;
import com.vellerix.market.utils.BbgJSONUtil;

import org.json.JSONObject;

public final class DBAccount extends DBAccountBase {
    private static DBAccount _db;

    /**
     * Each call replaces the shared instance; getIns returns null until this has run.
     */
    static DBAccount initDBAccount(Application mContext) {
        _db = new DBAccount(mContext);
        return _db;
    }

    public static DBAccount getIns() {
        return _db;
    }

    protected DBAccount(Context context) {
        super(context);
    }

    @Override
    public void initMainSuc(Cursor curUser, long widloc, Cursor curDpm, long didloc) {

    }

    @Override
    protected void addMainFinish(long idloc, JSONObject jsonObject) {

    }

    @Override
    protected void addUserFinish(long idloc, JSONObject jo) {

    }

    @Override
    protected void updateMainFinish(long idloc, JSONObject jsonObject) {

    }

    @Override
    protected void updateUserFinish(long idloc, JSONObject jo) {

    }

    @Override
    protected void fillDpmOfLoginSuc(ContentValues cv, JSONObject jo) {
        // A reply without fid stores 0.
        cv.put("fid", BbgJSONUtil.getLong(jo, "fid", 0));
    }

    @Override
    protected void fillUserOfLoginSuc(ContentValues cv, JSONObject jo) {

    }

    @Override
    public String getInitUserParams() {
        return "";
    }

    @Override
    public String getInitDpmParams() {
        return "fid,";
    }
}
