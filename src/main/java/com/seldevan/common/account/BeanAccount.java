/*
 * Holds one previously logged-in account: its widloc, account, main name and host id, set in the
 * constructor and read through getters.
 */
package com.seldevan.common.account;

/**
 * 历史登录帐号
 */
public final class BeanAccount {
	private long widloc;
	private String account, mainName;
	private short hostId;

	public BeanAccount(long widloc, String account, String mainName, short hostId) {
		this.widloc = widloc;
		this.account = account;
		this.mainName = mainName;
		this.hostId = hostId;
	}

	public long getWidloc() {
		return widloc;
	}

	public String getAccount() {
		return account;
	}

	public String getMainName() {
		return mainName;
	}
}
