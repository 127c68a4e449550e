/*
 * Holds the in-memory state of the currently loaded account: ids, job, perm and names read from
 * database cursors, plus a name and tel loaded lazily. DBAccountBase.initMainInfo calls init with
 * cursors positioned on the user and main rows. init fills the fields and notifies login watchers,
 * while logout resets everything and notifies logout watchers. The name and tel setters also write
 * to the account database held by the config singleton.
 */
package com.seldevan.common.util;

import android.database.Cursor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public abstract class MainDOBase
{

	/**
	 * idloc receives the fk column, which is the linked main row's idloc; the user row's own idloc
	 * is kept in widloc.
	 */
	private long id, idloc, widloc, uid, wid, udid;
	private String myName, myTel, name;
	private int job,perm;
	private Set<LoginWatcher> _setLoginWatcher=new HashSet<LoginWatcher>();
	private Set<LoginOutWatcher> _setLoginOutWatcher=new HashSet<LoginOutWatcher>();

	public final long getId()
	{
		return id;
	}
	public final void setId(long id)
	{
		this.id=id;
	}
	public final long getIdloc()
	{
		return idloc;
	}
	public final String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name=name;
	}
	public final long getUid()
	{
		return uid;
	}
	protected final void setUid(long uid)
	{
		this.uid=uid;
	}
	/**
	 * 用来标识设备id
	 */
	public final long getUdid()
	{
		// Falls back to uid when no separate udid was stored; e.g. udid 0 with uid 42 gives 42.
		return udid==0?uid:udid;
	}

	public final long getWid()
	{
		return wid;
	}

	public final long getWidloc()
	{
		return widloc;
	}

	final void init(Cursor curUser, Cursor curDpm, long widloc)
	{
		// Loading the widloc that is already loaded does nothing, so login watchers fire only when
		// the account changes. logout resets widloc to 0, so the next load runs again.
		if(this.widloc!=widloc)
		{
			this.widloc=widloc;
			int len=curUser.getColumnCount();
			idloc=curUser.getLong(0);
			// Fields after idloc are read backward from the last column, matching the fixed
			// trailing columns of the initMainInfo query; e.g. with 9 columns, uid is at index 8
			// and job at index 4.
			uid=curUser.getLong(--len);
			udid=curUser.getLong(--len);
			wid=curUser.getLong(--len);
			perm=curUser.getInt(--len);
			job=curUser.getInt(--len);
			len=curDpm.getColumnCount()-1;
			name=curDpm.getString(len);
			id=curDpm.getLong(--len);
			// The subclass hook runs after the shared fields are set and before the watchers are
			// notified.
			init(curUser, curDpm);
			for(Iterator<LoginWatcher> itr=_setLoginWatcher.iterator(); itr.hasNext();)
			{
				itr.next().login();
			}
		}
	}

	public abstract void init(Cursor curUser, Cursor curDpm);

	public final int getJob()
	{
		return this.job;
	}
	public final int getPerm()
	{
		return this.perm;
	}
	/**
	 * 操作权限判断（谨慎使用）
	 */
	public final boolean hasPerm(int judge)
	{
		return MyUtils.and(this.perm,judge);
	}

	public final void setMyInfo(JSONObject jo)
	{
		this.myName= BbgJSONUtil.getString(jo,"name");
		this.myTel= BbgJSONUtil.getString(jo,"tel");
		// Stores both values in memory, then passes this object to the account database.
		BbgConfigCommon.getIns().getDBAccount().saveUserInfo(this);
	}

	public final String getMyName()
	{
		// null means not yet loaded, so the database is asked again on each call while the stored
		// value is null.
		if(this.myName==null)
		{
			this.myName=BbgConfigCommon.getIns().getDBAccount().getMyName(widloc);
		}
		return this.myName;
	}

	public final String getMyTel()
	{
		if(this.myTel==null)
		{
			this.myTel=BbgConfigCommon.getIns().getDBAccount().getMyTel(widloc);
		}
		return this.myTel;
	}

	public final void setMyName(String name)
	{
		this.myName=name;
		BbgConfigCommon.getIns().getDBAccount().saveMyName(name);
	}

	public final void setMyTel(String phoneNum)
	{
		this.myTel=phoneNum;
		BbgConfigCommon.getIns().getDBAccount().saveMyTel(phoneNum);
	}

	/**
	 * 退出本应用的登录
	 */
	final void logout()
	{
		this.widloc=0;
		this.idloc=0;
		this.id=0;
		this.wid=0;
		this.uid=0;
		this.udid=0;
		this.job=0;
		this.perm=0;
		this.myTel=null;
		this.myName=null;
		this.name=null;
		// Subclass state is cleared after the shared fields and before the logout watchers run.
		this.clear();
		for(Iterator<LoginOutWatcher> itr=_setLoginOutWatcher.iterator(); itr.hasNext();)
		{
			itr.next().loginOut();
		}
	}
	protected abstract void clear();

	public final void addLoginWatcher(LoginWatcher watcher)
	{
		// Watchers are kept in hash sets, so adding the same watcher twice registers it only once.
		_setLoginWatcher.add(watcher);
	}
	public final void removeLoginWatcher(LoginWatcher watcher)
	{
		_setLoginWatcher.remove(watcher);
	}
	public final void addLoginOutWatcher(LoginOutWatcher watcher)
	{
		_setLoginOutWatcher.add(watcher);
	}

	public static interface LoginWatcher
	{
		public void login();
	}
	public static interface LoginOutWatcher
	{
		public void loginOut();
	}
}
