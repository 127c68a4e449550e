/*
 * A company-level organization of type owner. It adds pay-method flags, a share mode and WeChat
 * settlement data to BeanOrgBase, and its detail is read from the nested "owner" object.
 */
package com.seldevan.market.co;

import com.seldevan.market.cons.OrgType;
import com.vellerix.market.R;
import com.vellerix.market.bean.BeanOrgBase;
import com.vellerix.market.utils.BbgJSONUtil;

import org.json.JSONObject;

public class BeanCo extends BeanOrgBase {
	/**不分享*/
	public final static byte SHARE_NO = 0;
	/**只允许分享给平台*/
	public final static byte SHARE_BBG = 1;
	/**允许分享给联盟中的机构*/
	public final static byte SHARE_ALL = 2;
	
	private BeanMoneyWx wx;
	private int payMethod;
	/**
	 * Locally built companies start at SHARE_ALL. setDetail overwrites this, falling back to
	 * SHARE_NO when the key is absent.
	 */
	private int share=SHARE_ALL;

	protected BeanCo(Long id, String name, String tel,String account, String cap) {
		super(id, name, tel, account, cap, OrgType.ORG_TYPE_OWNER);
	}

	public BeanCo(JSONObject jo) {
		super(jo);
	}
	
	@Override
	protected void setDetail(JSONObject jo) {
		super.setDetail(jo);
		jo = BbgJSONUtil.getJSONObject(jo,"owner");
		// The detail is read from the "owner" sub-object, not from the top level.
		payMethod = BbgJSONUtil.getInt(jo,"payMethod",0);
		share = BbgJSONUtil.getInt(jo,"share",SHARE_NO); 
	}

	public BeanMoneyWx getWx() {
		return wx;
	}

	public void setWx(BeanMoneyWx wx) {
		this.wx = wx;
	}

	public int getPayMethod() {
		return payMethod;
	}

	public void addPayMethod(int payMethod) {
		// Bits are ORed in, so existing methods stay set and adding the same flag twice changes
		// nothing.
		this.payMethod |= payMethod;
	}

	@Override
	public int getTypeNameResId() {
		return R.string.ca_tv_type_owner;
	}

	int getShare() {
		return share;
	}

}
