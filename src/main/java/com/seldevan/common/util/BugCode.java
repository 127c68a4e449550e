/*
 * Two fixed negative byte constants, used as distinct codes.
 */
package com.seldevan.common.util;

public class BugCode
{
	public static final byte CODE_RENAME_DB=-1;
	public static final byte CODE_SPF_UID_EXCEPTION=-2;
}
