/*
 * Holds a time range as two long timestamps and renders it as text. An end of zero or less stands
 * for an open range. Equality compares both ends, while the hash uses only the begin time.
 */
package com.seldevan.common.util;

import com.seldevan.common.R;

public final class BbgTimeSpan
{
	private long timeBegin;
	private long timeEnd;
	public BbgTimeSpan(long timeBegin)
	{
		this.timeBegin=timeBegin;
	}
	public BbgTimeSpan(long timeBegin,long timeEnd)
	{
		this.timeBegin=timeBegin;
		this.timeEnd=timeEnd;
	}
	public final long getTimeBegin()
	{
		return this.timeBegin;
	}
	public final void setTimeBegin(long timeBegin)
	{
		this.timeBegin=timeBegin;
	}
	public final long getTimeEnd()
	{
		return this.timeEnd;
	}
	public final void setTimeEnd(long timeEnd)
	{
		this.timeEnd=timeEnd;
	}
	public boolean equals(long timeBegin,long timeEnd)
	{
		return this.timeBegin==timeBegin && this.timeEnd==timeEnd;
	}
	public StringBuilder getTimeSpanText()
	{
		// The text is the formatted begin, then the localized "to" string, then the formatted end;
		// when timeEnd is not positive, the localized "now" string takes the end's place, so a
		// span built with only a begin time ends in "now".
		StringBuilder sb=new StringBuilder(MyUtils.getFormatDate(this.timeBegin))
		.append(MyUtils.getString(R.string.to));
		if(this.timeEnd>0)
		{
			sb.append(MyUtils.getFormatDate(this.timeEnd));
		}else
		{
			sb.append(MyUtils.getString(R.string.now));
		}
		return sb;
	}

	@Override
	public int hashCode()
	{
		// The cast keeps only the low 32 bits of timeBegin; equal spans always share a begin, so
		// this stays consistent with equals.
		return (int) this.timeBegin;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof BbgTimeSpan?((BbgTimeSpan)o).timeBegin==this.timeBegin && ((BbgTimeSpan)o).timeEnd==this.timeEnd:false;
	}
}
