/*
 * Base for the app's database access. The constructor opens a writable database through the
 * config's helper, named by the app's English name, and subclasses run their queries through dbm.
 * The two showAllData methods dump a table to the debug log as comma-separated rows under a header
 * of column names, with the passwd column masked.
 */
package com.seldevan.common.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class DBBase
{
	public static final String SYNC_NO="0";
	public static final String SYNC_SET="3";
	public static final String SYNC_DEL="4";
	public static final String SYNC_YES="6";

	protected final SQLiteDatabase dbm;

	protected DBBase(Context context)
	{
		dbm=BbgConfigCommon.getIns().getDbHelper(context,BbgConfigCommon.getIns().getAppNameEn()).getWritableDatabase();
	}

	protected final void showAllData(String table)
	{
		Cursor cur=dbm.rawQuery("select * from "+table,new String[0]);
		int count=cur.getCount();
		// The header gives the table name and row count, followed by a line of column names.
		StringBuilder sbRs=new StringBuilder(table).append(",共：").append(count).append("行\n");
		int len=cur.getColumnCount();
		int i;
		for(i=0;i<len;i++)
		{
			sbRs.append(cur.getColumnName(i)).append(",");
		}
		while(cur.moveToNext())
		{
			sbRs.append("\n");
			for(i=0;i<len;i++)
			{
				sbRs.append(getLogValue(cur,i)).append(",");
			}
		}
		cur.close();
		Log.d("查询数据库"+table,sbRs.toString());
	}
	protected final void showAllData(String table,long idBegin)
	{
		// Logs only rows whose idloc is greater than idBegin, so the table needs an idloc column;
		// passing 0 logs every row with a positive idloc.
		Cursor cur=dbm.rawQuery("select * from "+table+" where idloc > ?;",new String[]{Long.toString(idBegin)});
		int count=cur.getCount();
		StringBuilder sbRs=new StringBuilder(table).append(",共：").append(count).append("行\n");
		int len=cur.getColumnCount();
		int i;
		for(i=0;i<len;i++)
		{
			sbRs.append(cur.getColumnName(i)).append(",");
		}
		while(cur.moveToNext())
		{
			sbRs.append("\n");
			for(i=0;i<len;i++)
			{
				sbRs.append(getLogValue(cur,i)).append(",");
			}
		}
		cur.close();
		Log.d("查询数据库"+table,sbRs.toString());
	}

	private static String getLogValue(Cursor cur,int index)
	{
		// A column named passwd, in any letter case, is logged as asterisks instead of its value.
		return "passwd".equalsIgnoreCase(cur.getColumnName(index))?"******":cur.getString(index);
	}

}
