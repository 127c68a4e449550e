/*
 * Login data for one user. It is created with a username and password, then filled from the
 * server's JSON reply by setLoginInfo, which sets id, fid, status and tag. Nothing in this class
 * assigns perm, so it stays 0.
 */
package com.vellerix.market.bean;

import com.vellerix.market.utils.BbgJSONUtil;

import org.json.JSONObject;

public final class BeanInitInfo {

	private Long id;
	private Long fid;
	private String username;
	private int tag;
	private int perm;
	private String passwd;
	private int status;

	public BeanInitInfo(String username, String passwd) {
		super();
		this.username = username;
		this.passwd = passwd;
	}

	/**
	 * Call this once a login reply has arrived; until then id and fid are null and status and tag
	 * are 0. A missing status or tag falls back to 0.
	 */
	public void setLoginInfo(JSONObject jo) {
		id = BbgJSONUtil.getLong(jo, "id");
		fid = BbgJSONUtil.getLong(jo, "fid");
		status = BbgJSONUtil.getInt(jo, "status", 0);
		tag = BbgJSONUtil.getInt(jo, "tag", 0);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	Long getFid() {
		return fid;
	}

	public String getUsername() {
		return username;
	}

	int getTag() {
		return tag;
	}

	void setTag(int tag) {
		this.tag = tag;
	}

	public int getPerm() {
		return perm;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	int getStatus() {
		return status;
	}

}
