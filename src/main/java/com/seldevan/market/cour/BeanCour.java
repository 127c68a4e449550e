/*
 * Data bean for an entry of type ORG_TYPE_COUR. It is built either from server JSON or from the
 * form values of a successful add, gives its name as its string form, and names a type label
 * resource.
 */
package com.seldevan.market.cour;

import com.seldevan.market.cons.OrgType;
import com.vellerix.market.R;
import com.vellerix.market.bean.BeanOrgBase;
import com.vellerix.market.utils.BbgJSONUtil;

import org.json.JSONObject;

public final class BeanCour extends BeanOrgBase{
	@Override
	public void setDetail(JSONObject jo) {
		super.setDetail(jo);
		BbgJSONUtil.getJSONObject(jo, "cour");
	}
	public BeanCour(JSONObject jo) {
		super(jo);
	}

	/**
	 * Package-private; used by ActOpenCour after a successful add. It passes the values to the
	 * base class in the order id, shop name, tel, account, holder name, type.
	 */
	BeanCour(Long id, String account,String capName, String sname, String tel) {
		super(id, sname,tel, account,capName,OrgType.ORG_TYPE_COUR);
	}

	@Override
	public String toString() {
		return getName();
	}
	@Override
	public int getTypeNameResId() {
		return R.string.ca_tv_type_cour;
	}
}
