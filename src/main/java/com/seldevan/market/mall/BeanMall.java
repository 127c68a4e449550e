/*
 * Mall-type organisation bean that adds a tag, a link id and public-account and mini-program
 * binding flags to the base organisation fields. These extra fields come from the nested mall
 * object read in setDetail. The package-private constructor builds a bean for a mall that has just
 * been created.
 */
package com.seldevan.market.mall;

import com.seldevan.market.cons.OrgType;
import com.vellerix.market.R;
import com.vellerix.market.bean.BeanOrgBase;
import com.vellerix.market.utils.BbgJSONUtil;

import org.json.JSONObject;

final public class BeanMall extends BeanOrgBase {

	private int tag;
	private long linkId;
	private boolean isWxPubBinded, isWxMinBinded;

	public BeanMall(JSONObject jo) {
		super(jo);
	}

	public void setDetail(JSONObject jo) {
		super.setDetail(jo);
		jo = BbgJSONUtil.getJSONObject(jo, "mall");
		tag = BbgJSONUtil.getInt(jo, "tag", 0);
		// Missing values default to tag 0, link id -1 and both flags false; ActMallInfo hides the
		// link row when the link id is -1.
		linkId = BbgJSONUtil.getLong(jo, "lid", -1);
		isWxPubBinded = BbgJSONUtil.getBoolean(jo, "isWxPubBinded", false);
		isWxMinBinded = BbgJSONUtil.getBoolean(jo, "isWxMinBinded", false);
	}

	BeanMall(Long id, String account, String capName, String sname, String tel, long linkId) {
		super(id, sname, tel, account, capName, OrgType.ORG_TYPE_MALL);
		this.linkId = linkId;
	}

	public int getTag() {
		return tag;
	}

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

	@Override
	public int getTypeNameResId() {
		return R.string.ca_tv_type_mall;
	}
}
