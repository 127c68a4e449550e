/*
 * Stores logged-in accounts in a local SQLite database as a "user" row whose fk column points to a
 * "main" row, and keeps the current account in shared preferences and in the config's main data
 * object. login writes or refreshes both rows from a server JSON reply. setLoginInfo then saves
 * the user's idloc, and initMainInfo loads both rows into the main data object. Subclasses add
 * their own columns through the fill and params hooks, and react to inserts, updates and loading
 * through the finish hooks and initMainSuc.
 */
package com.seldevan.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.seldevan.common.account.BeanAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class DBAccountBase extends DBBase
{
	private BbgConfigCommon _config=BbgConfigCommon.getIns();
	private SharedPrefBase _spf=_config.getSharedPref();

	protected DBAccountBase(Context context)
	{
		super(context);
	}

	public final long getUid(long widloc)
	{
		Cursor cur=dbm.rawQuery("select uid from user where idloc = ?",new String[]{Long.toString(widloc)});
		// Returns 0 when no user row has this idloc.
		long uid=cur.moveToNext()?cur.getLong(0):0;
		cur.close();
		return uid;
	}

	public final void login(long uid, long did, long udid, String account, String passwd, JSONObject jo)
	{
		// wid defaults to 0 when the reply lacks it; together with the configured host id it
		// decides update versus insert below.
		long wid=BbgJSONUtil.getLong(jo,"wid",0);
		//替换main表
		ContentValues valuesDpm=new ContentValues();
		valuesDpm.put("name",BbgJSONUtil.getString(jo,"name"));
		// The id is written only when positive, so a zero did leaves an existing main row's id
		// unchanged.
		if(did>0)
		{
			valuesDpm.put("id",did);
		}
		fillDpmOfLoginSuc(valuesDpm,jo);
		//替换user表
		ContentValues valuesUser=new ContentValues();
		valuesUser.put("job",BbgJSONUtil.getInt(jo,"job",0));
		valuesUser.put("perm",BbgJSONUtil.getInt(jo,"perm",0));
		// Credentials are written only when an account is given; a null account keeps whatever
		// account, passwd and udid the row already has, and udid is also skipped when not
		// positive.
		if(account!=null)
		{
			valuesUser.put("account",account);
			valuesUser.put("passwd",passwd);
			if(udid>0)
			{
				valuesUser.put("udid",udid);
			}
		}
		this.fillUserOfLoginSuc(valuesUser,jo);
		//正式开始
		long widloc;
		// Looks up the user by wid and host id. A hit updates that user row and the main row its
		// fk points to, each followed by its update hook; a miss inserts a new linked pair.
		Cursor cur=dbm.rawQuery("select idloc,fk from user where wid = ? and host_id = ?", new String[]{Long.toString(wid),Short.toString(_config.getHostId())});
		if(cur.moveToNext())
		{
			widloc=cur.getLong(0);
			long didloc=cur.getLong(1);
			dbm.update("main",valuesDpm,"idloc=?",new String[]{Long.toString(didloc)});
			updateMainFinish(didloc,jo);
			dbm.update("user",valuesUser,"idloc=?",new String[]{Long.toString(widloc)});
			updateUserFinish(widloc,jo);
		}else
		{
			widloc=insertDbm(valuesDpm,valuesUser,wid,uid,jo);
		}
		// Runs before the lookup cursor is closed; it persists widloc and loads the account into
		// the main data object.
		this.setLoginInfo(widloc,account);
		cur.close();
	}

	private long insertDbm(ContentValues valuesDpm,ContentValues valuesUser,long wid,long uid,JSONObject jo)
	{
		// The main row is inserted first because its new idloc becomes the user row's fk.
		long idloc=dbm.insert("main",null,valuesDpm);
		this.addMainFinish(idloc,jo);
		return insertUser(valuesUser,idloc,wid,uid,jo);
	}

	private long insertUser(ContentValues valuesUser,long fk,long wid,long uid,JSONObject jo)
	{
		valuesUser.put("wid",wid);
		valuesUser.put("uid",uid);
		valuesUser.put("fk",fk);
		valuesUser.put("host_id",_config.getHostId());
		// sn is one above the current maximum, so the newest account comes first in getList's
		// descending order; e.g. existing sn values 0 and 1 give 2.
		valuesUser.put("sn",this.getSnNext());
		long idloc=dbm.insert("user",null,valuesUser);
		this.addUserFinish(idloc,jo);
		return idloc;
	}
	private void clearDb()
	{
		Cursor mCur=dbm.rawQuery("select name from sqlite_master where type = 'table' and name <> 'android_metadata';",new String[0]);
		while(mCur.moveToNext())
		{
			dbm.delete(mCur.getString(0),null,null);
		}
		mCur.close();
	}

	private int getSnNext()
	{
		Cursor mCur=dbm.rawQuery("select max(sn) from user;",new String[0]);
		int sn=mCur.moveToNext()?mCur.getInt(0)+1:0;
		mCur.close();
		return sn;
	}
	public final List<BeanAccount> getList()
	{
		// Logs every user row whose idloc is above 0 before the list is built.
		this.showAllData("user",0);
		// Lists only accounts of the configured host, newest sn first. Each entry is built from
		// the user's idloc and account, the linked main row's name, and the host id.
		Cursor curUser=dbm.rawQuery("select fk,idloc,account from user where host_id = ? order by sn desc",
		                            new String[]{Short.toString(_config.getHostId())});
		String[] argsDpm=new String[1];
		List<BeanAccount> accounts=new ArrayList<BeanAccount>(curUser.getCount());
		while(curUser.moveToNext())
		{
			// The args array is reused for each user and holds that user's fk, so the inner query
			// fetches the linked main row's name.
			argsDpm[0]=curUser.getString(0);
			Cursor curDpm=dbm.rawQuery("select name from main where idloc = ?",argsDpm);
			curDpm.moveToNext();
			accounts.add(new BeanAccount(curUser.getLong(1),curUser.getString(2),curDpm.getString(0),
			                             _config.getHostId()));
			curDpm.close();
		}
		curUser.close();
		return accounts;
	}

	/**
	 * Deletes the user row, then deletes its main row only if no other user still references it by
	 * fk. An unknown widloc deletes nothing.
	 */
	final void del(long widloc)
	{
		Cursor cur=dbm.rawQuery("select fk from user where idloc = ?;",new String[]{Long.toString(widloc)});
		if(cur.moveToNext())
		{
			String[] argsDid={cur.getString(0)};
			//删人
			dbm.delete("user","idloc=?",new String[]{Long.toString(widloc)});
			//判断有没要删人的机构
			cur.close();
			// The count runs after the delete, so a result of 0 means the removed user was the
			// last one linked to that main row.
			cur=dbm.rawQuery("select count(*) from user where fk = ?;",argsDid);
			if(cur.moveToNext() && cur.getInt(0)>0)
			{
				cur.close();
				return;
			}
			//删机构
			dbm.delete("main","idloc=?",argsDid);
		}
		cur.close();
	}

	final void switchAccount(long widloc, String account)
	{
		// Saves the account string to preferences before loading the account by widloc.
		_spf.saveAccount(account);
		this.setLoginInfo(widloc,account);
	}

	private void setLoginInfo(long widloc, String account)
	{
		_spf.saveWidloc(widloc);
		this.initMainInfo(widloc);
	}

	/**
	 * Returns true only when both the user row and its linked main row exist; on false the main
	 * data object is not touched.
	 */
	public final boolean initMainInfo(long widloc)
	{
		// getInitUserParams is spliced between fk and the fixed columns, so it must be empty or
		// end with a comma. MainDOBase.init reads fk at index 0 and reads uid, udid, wid, perm and
		// job counting back from the last column, so these columns must stay last and in this
		// order.
		Cursor curUser=dbm.rawQuery("select fk,"+this.getInitUserParams()+"job,perm,wid,udid,uid from user where idloc = ?;",
		                            new String[]{Long.toString(widloc)});
		if(curUser.moveToNext())
		{
			long didloc=curUser.getLong(0);
			// The same rule holds here: subclass columns come first, and init reads name from the
			// last column and id from the one before it.
			Cursor curDpm=dbm.rawQuery("select "+this.getInitDpmParams()+"id,name from main where idloc = "+didloc,null);
			if(curDpm.moveToNext())
			{
				// The main data object is filled before initMainSuc, so the hook sees the new
				// values; both cursors are still on their rows at this point.
				_config.getMainDO().init(curUser,curDpm,widloc);
				this.initMainSuc(curUser,widloc,curDpm,didloc);
				curDpm.close();
				curUser.close();
				return true;
			}
			curDpm.close();
		}
		curUser.close();
		return false;
	}

	public final void setAccount(String account)
	{
		// Updates the account both in preferences and on the user row of the currently loaded
		// account.
		_spf.saveAccount(account);
		ContentValues values=new ContentValues();
		values.put("account",account);
		dbm.update("user",values,"idloc=?",new String[]{Long.toString(_config.getMainDO().getWidloc())});
	}

	String getMyName(long widloc)
	{
		// Returns null unless a subclass enables the column through hasMyName; the tel methods
		// follow the same pattern with hasMyTel.
		if(this.hasMyName())
		{
			Cursor cur=dbm.rawQuery("select name from user where idloc = ?;",new String[]{Long.toString(widloc)});
			String name=cur.moveToNext()?cur.getString(0):null;
			cur.close();
			return name;
		}
		return null;
	}

	void saveUserInfo(MainDOBase main)
	{
		ContentValues values=new ContentValues();
		values.put("name",main.getMyName());
		values.put("tel",main.getMyTel());
		dbm.update("user",values,"idloc=?",new String[]{
				Long.toString(main.getIdloc())});
	}

	public void saveMyName(String name)
	{
		// Without the column enabled the name is not stored in the database, although
		// MainDOBase.setMyName still keeps it in memory.
		if(this.hasMyName())
		{
			ContentValues values=new ContentValues();
			values.put("name",name);
			dbm.update("user",values,"idloc=?",new String[]{
					Long.toString(_config.getMainDO().getWidloc())});
		}
	}

	String getMyTel(long widloc)
	{
		if(this.hasMyTel())
		{
			Cursor cur=dbm.rawQuery("select tel from user where idloc = ?;",new String[]{Long.toString(widloc)});
			String tel=cur.moveToNext()?cur.getString(0):null;
			cur.close();
			return tel;
		}
		return null;
	}

	public void saveMyTel(String tel)
	{
		if(this.hasMyTel())
		{
			ContentValues values=new ContentValues();
			values.put("tel",tel);
			dbm.update("user",values,"idloc=?",new String[]{
					Long.toString(_config.getMainDO().getWidloc())});
		}
	}

	/**
	 * 是否包含个人姓名字段
	 */
	protected boolean hasMyName()
	{
		// Subclasses whose user table has this column return true; hasMyTel works the same way for
		// tel.
		return false;
	}

	protected boolean hasMyTel()
	{
		return false;
	}
	/**
	 * Both return column lists that are placed before the fixed columns in initMainInfo's queries;
	 * see the comma rule there.
	 */
	public abstract String getInitDpmParams();
	public abstract String getInitUserParams();
	/**
	 * 处理登录机构信息
	 * @param valuesDpm 机构数据
	 * @param jo 服务器返回内容
	 */
	protected abstract void fillDpmOfLoginSuc(ContentValues valuesDpm, JSONObject jo);
	/**
	 * 处理登录人员信息
	 * @param valuesUser 人员信息
	 * @param jo 服务器返回内容
	 */
	protected abstract void fillUserOfLoginSuc(ContentValues valuesUser,JSONObject jo);
	/**
	 * 更新机构处理
	 */
	protected abstract void updateMainFinish(long idloc,JSONObject jo);
	/**
	 * 更新人员处理
	 */
	protected abstract void updateUserFinish(long idloc,JSONObject jo);
	/**
	 * 添加机构处理
	 * @param idloc 由于单表机构，故为idloc
	 * @param jo 服务器传递过来的数据
	 */
	protected abstract void addMainFinish(long idloc,JSONObject jo);
	/**
	 * 添加人员处理
	 */
	protected abstract void addUserFinish(long idloc,JSONObject jo);
	/**
	 * 处理主要信息
	 */
	public abstract void initMainSuc(Cursor curUser,long widloc,Cursor curDpm,long didloc);

}
