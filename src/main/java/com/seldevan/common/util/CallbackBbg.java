/*
 * Single-method callback that receives one untyped result object.
 */
package com.seldevan.common.util;

public interface CallbackBbg
{
	public void suc(Object obj);
}
