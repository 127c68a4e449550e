/*
 * Holds the WeChat settlement values that ActMoneyWx sent: the merchant id, the rate in
 * hundredths, the deadline in epoch milliseconds at the end of the day, and the share ratio, which
 * stays 0 unless it is set.
 */
package com.seldevan.market.co;

/**
 * 微信结账方式财务
 * 
 */
public final class BeanMoneyWx {
	
	private String mchid;
	private int tax;
	private long deadline;
	private int shareRadio;
	
	public BeanMoneyWx(String mchid,int tax,long deadline) {
		this.mchid = mchid;
		this.tax = tax;
		this.deadline = deadline;
	}

	String getMchid() {
		return mchid;
	}

	int getTax() {
		return tax;
	}

	long getDeadline() {
		return deadline;
	}

	int getShareRadio() {
		return shareRadio;
	}

	void setShareRadio(int shareRadio) {
		this.shareRadio = shareRadio;
	}
	
}
