/*
 * Creates and upgrades the local SQLite database that holds the main and user tables. One helper
 * is kept in a static field. Every statement goes through execSQL, which runs the text held in a
 * reused StringBuilder, logs and swallows any SQLException, and then empties the builder for the
 * next statement.
 */
package com.vellerix.market.app;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class DBHelper extends SQLiteOpenHelper {
    /**
     * Lazily creates one helper, so context and name matter only on the first call.
     */
    static DBHelper getInstance(Context context, String name){
        if(mDbHelper==null){
            mDbHelper=new DBHelper(context, name);
        }
        return mDbHelper;
    }

    /**
     * Raising this makes SQLite call onUpgrade with the stored version as oldVersion.
     */
    private static final int DB_VERSION = 3;
    private static DBHelper mDbHelper = null;

    private DBHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One builder serves both tables; execSQL empties it after each run, so the user statement
        // does not begin with the main one.
        StringBuilder sql=new StringBuilder();
        //////////////////////////////////////main
        sql.append("create table main (")
                .append("idloc integer primary key autoincrement,")
                .append("id integer,")
                .append("host_id integer,")
                .append("name text,")
                .append("fid integer);");
        execSQL(db, sql);

        //////////////////////////////////////user
        sql.append("create table user (")
                .append("idloc integer primary key autoincrement,")
                .append("fk integer,")
                .append("host_id integer,")
                .append("wid integer,")
                .append("uid integer,")
                .append("udid integer,")
                .append("name text,")
                .append("tel text,")
                .append("account text,")
                .append("passwd text,")
                .append("job integer,")
                .append("perm integer,")
                .append("sn integer);");
        execSQL(db, sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        StringBuilder sql=new StringBuilder();
        // There is no break after case 1, so a version 1 database also runs the version 2 steps
        // and reaches version 3 in one pass. Any other oldVersion hits default and changes
        // nothing.
        switch (oldVersion) {
            case 1:
                //user表加 udid
                sql.append("alter table user add udid integer after uid;");
                execSQL(db, sql);
                sql.append("update user set udid = 0");
                execSQL(db, sql);
            case 2:
                sql.append("alter table user add tel text after udid;");
                execSQL(db, sql);
                sql.append("alter table user add name text after udid;");
                execSQL(db, sql);
            default:
                break;
        }
    }

    private void execSQL(SQLiteDatabase db, StringBuilder sql){
        try{
            db.execSQL(sql.toString());
        }catch(SQLException e){
            Log.d("DBHelper", sql.toString());
            e.printStackTrace();
        }
        // The builder is emptied even when the statement failed, so a bad statement never carries
        // into the next one.
        sql.delete(0, sql.length());
    }
}
