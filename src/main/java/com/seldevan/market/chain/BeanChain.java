/*
 * Organization bean for a chain shop that adds a link id and two binding flags to BeanOrgBase. It
 * is built either from JSON through the base class or, in ActOpenChain, from the values returned
 * by the add request. setDetail then fills the extra fields from the detail response's nested
 * "chain" object. The package-private getters serve ActChainInfo.
 */
package com.seldevan.market.chain;

import com.seldevan.market.cons.OrgType;
import com.vellerix.market.R;
import com.vellerix.market.bean.BeanOrgBase;
import com.vellerix.market.utils.BbgJSONUtil;

import org.json.JSONObject;

/**
 * 连锁店信息
 * 
 */
public final class BeanChain extends BeanOrgBase {

	/**连锁店链接id*/
	private long linkId;
	
	/**是否已经成功绑定**/
	private boolean isWxPubBinded;
	private boolean isWxMinBinded;
	
	
	/* *****************************************************************
	 *   get - set
	 * *****************************************************************/
	long getLinkId() {
		return linkId;
	}
	
	boolean isWxPubBinded() {
		return isWxPubBinded;
	}
	boolean isWxMinBinded() {
		return isWxMinBinded;
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	/* *****************************************************************
	 *   构造器
	 * *****************************************************************/
	public BeanChain(JSONObject jo) {
		// Only the base class parses jo here, so linkId stays 0 and both flags stay false until
		// setDetail runs.
		super(jo);
	}
	
	@Override
	public void setDetail(JSONObject jo) {
		super.setDetail(jo);
		jo = BbgJSONUtil.getJSONObject(jo, "chain");
		// A missing "lid" gives -1, which ActChainInfo treats as no link; a missing flag gives
		// false.
		this.linkId = BbgJSONUtil.getLong(jo, "lid", -1L);
		this.isWxPubBinded = BbgJSONUtil.getBoolean(jo, "isWxPubBinded", false);
		this.isWxMinBinded = BbgJSONUtil.getBoolean(jo, "isWxMinBinded", false);
	}

	BeanChain(Long id, String account, String capName, String sname,
			String tel, Long linkId) {
		// The argument order differs from this constructor's own: shop name and phone come before
		// account and contact name.
		super(id, sname, tel, account, capName, OrgType.ORG_TYPE_CHAIN);
		this.linkId = linkId;
	}

	@Override
	public int getTypeNameResId() {
		return R.string.ca_tv_type_chain;
	}
}
