/*
 * Short constants identifying hosts, numbered from -1 upward.
 */
package com.seldevan.common.util;

public interface HostId
{
	/**
	 * 本地用户
	 */
	public static final short HOST_LOCAL=-1;
	public static final short HOST_BBG=0;
	public static final short HOST_XJTU=1;
	public static final short HOST_XIYI=2;
	public static final short HOST_SCY=3;
	public static final short HOST_XATZY=4;
}
