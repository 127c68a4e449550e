/*
 * Wraps one private SharedPreferences file named after the app and stores account, device and
 * consent values under short keys. The constructor copies entries from the file with the older app
 * name into an empty new file, then loads widloc into BbgConfigCommon. Some getters move a value
 * from an old key to a new one the first time they find only the old key. One shared Editor serves
 * every write.
 */
package com.seldevan.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通用变量保存,使用完全统一的SharedPreferences文件
 */
public abstract class SharedPrefBase {

    protected final SharedPreferences spf;
    /**
     * Created once and reused, so edits left pending by one method are written by whichever apply
     * or commit runs next.
     */
    protected final SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    protected SharedPrefBase(Context mContext) {
        spf = mContext.getSharedPreferences(BbgConfigCommon.getIns().getAppNameEn(), Context.MODE_PRIVATE);
        editor = spf.edit();

        final SharedPreferences spfOld;
        // Migration happens only when the new file has no entries at all.
        if (spf.getAll().isEmpty()) {
            //新文件为空时，从旧名称的文件中迁移数据
            spfOld = mContext.getSharedPreferences(BbgConfigCommon.getIns().getAppNameEnOld(), Context.MODE_PRIVATE);
            if (spfOld.getAll().size() > 0){
                // moveDataToNewName is called from this constructor, so an override runs before
                // the subclass's own field initialisers.
                moveDataToNewName(this.editor, spfOld);
                // apply updates the in-memory values at once, so the getWidloc call below already
                // sees the migrated "a" and moves it to "C".
                editor.apply();
            }
        }
        BbgConfigCommon.getIns().setWidloc(getWidloc());
    }

    /*** 新文件为空时，将原来的文件的账户资料移到新的文件中**/
    protected void moveDataToNewName(SharedPreferences.Editor editor, SharedPreferences spfOld){
        // Copies only keys "a" and "b"; getWidloc and getAccount later rename them to "C" and "D".
        editor.putLong("a", spfOld.getLong("a", 0L));
        editor.putString("b", spfOld.getString("b", ""));
    }

    public long getAgreeTime() {
        return this.spf.getLong("A", 0L);
    }

    /**
     * 保存同意使用软件的时间
     */
    public void setAgreeTime() {
        editor.putLong("A", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * @param agreeId 用户同意使用了我们的软件使用权说明的业务编号
     */
    public void saveAgreeId(long agreeId) {
        editor.putLong("B", agreeId).apply();
    }

    public long getAgreeId() {
        return spf.getLong("B", 0L);
    }

    public long getWidloc() {
        long widloc = 0;
        try {
            widloc = spf.getLong("C", 0L);
            // 0 means unset. A positive value under the old key "a" is then copied to "C" and "a"
            // is removed.
            if (widloc == 0) {
                widloc = this.spf.getLong("a", 0L);
                if (widloc > 0) {//从旧键迁移到新键
                    editor.putLong("C", widloc);
                    editor.remove("a");
                    editor.apply();
                }
            }
        } catch (Exception e) {
            // Any exception while reading, such as a value of another type under the key, is
            // reported with the file's entry count, and the method returns 0.
            MyUtils.addBugInfo(getClass(), BugCode.CODE_SPF_UID_EXCEPTION, "spf.size = " + spf.getAll().size());
            widloc = 0;
        }
        return widloc;
    }

    public void saveWidloc(long wid) {
        BbgConfigCommon.getIns().setWidloc(wid);
        editor.putLong("C", wid).apply();
    }

    public String getAccount() {
        String account = spf.getString("D", "");
        // An empty account triggers the same old-key move from "b" to "D".
        if (account.length() == 0){
            account = this.spf.getString("b", "");
            if (account.length() > 0) {
                editor.putString("D", account);
                editor.remove("b");
                editor.apply();
            }
        }
        return account;
    }

    /**
     * 保存帐号
     *
     * @param account
     */
    public void saveAccount(String account) {
        editor.putString("D", account);
        editor.apply();
    }

    /**
     * 保存设备号
     *
     * @param device
     */
    public void saveDevice(long device) {
        this.editor.putLong("E", device);
        // commit writes synchronously, unlike the apply calls elsewhere; its boolean result is not
        // checked.
        this.editor.commit();
    }

    /**
     * 提取设备号
     */
    public long getDevice() {
        return this.spf.getLong("E", 0L);
    }

    /**
     * 保存hostId
     * @param hostId
     */
    public void saveHostId(short hostId) {
        // The short is widened to int for storage, and getHostId casts it back.
        editor.putInt("F", hostId).apply();
    }

    public short getHostId(){
        return (short) spf.getInt("F", 0);
    }
}
