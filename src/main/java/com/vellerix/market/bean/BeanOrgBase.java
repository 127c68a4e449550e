/*
 * Abstract base for organisation records that can nest. An instance is built either from a JSON
 * object (id, name, tel, type, time) or from explicit values. setDetail later fills the person in
 * charge, the account and the child list from a "dpms" array, picking a subclass for each child by
 * its type code. isInited reports whether cap has been set, so it shows whether that detail data
 * is present.
 */
package com.vellerix.market.bean;

import com.seldevan.market.chain.BeanChain;
import com.seldevan.market.cons.OrgType;
import com.seldevan.market.co.BeanCo;
import com.seldevan.market.cour.BeanCour;
import com.seldevan.market.mall.BeanMall;
import com.vellerix.market.shop.ShopBean;
import com.vellerix.market.utils.BbgJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BeanOrgBase {

	private Long id;
	private String name; // 名称
	private String tel;
	private String cap; // 负责人
	private String account; // 账号
	private int type;
	private int status;
	private long time;
	private List<BeanOrgBase> listChild;

	/**
	 * This constructor leaves cap, account and listChild null, so getListChild returns null and
	 * addChild throws NullPointerException until setDetail has run. A missing time falls back to
	 * the current clock.
	 */
	protected BeanOrgBase(JSONObject jo) {
		this.id = BbgJSONUtil.getLong(jo, "id");
		this.name = BbgJSONUtil.getString(jo, "name");
		this.tel = BbgJSONUtil.getString(jo, "tel");
		this.type = BbgJSONUtil.getInt(jo, "type", 0);
		this.time = BbgJSONUtil.getLong(jo, "time", System.currentTimeMillis());
	}

	/**
	 * This constructor always starts an empty child list, so addChild works at once. Neither
	 * constructor sets status, so it stays 0.
	 */
	protected BeanOrgBase(Long id, String coName, String tel, String account,
			String cap, int type) {
		this.id = id;
		this.name = coName;
		this.tel = tel;
		this.cap = cap;
		this.account = account;
		this.type = type;
		this.time = System.currentTimeMillis();
		// init item list
		listChild = new ArrayList<BeanOrgBase>();
	}

	protected void setDetail(JSONObject jo) {
		cap = BbgJSONUtil.getString(jo, "cap");
		account = BbgJSONUtil.getString(jo, "account");
		// 机构类型：0：总公司，1：门店，10：商城，15：菜市场，20：物流
		JSONArray arrayChild = BbgJSONUtil.getJSONArray(jo, "dpms");
		// The list is replaced rather than appended to, so calling setDetail again does not
		// duplicate the children.
		listChild = new ArrayList<BeanOrgBase>();
		JSONObject joItem;
		BeanOrgBase beanChild;
		for (int i = 0, len = arrayChild.length(); i < len; i++) {
			joItem = BbgJSONUtil.getJSONObjectAt(arrayChild, i);
			// A child with no type key is treated as a shop, and an unknown code falls to the
			// default branch and becomes a BeanCo, so each array item yields exactly one child.
			switch (BbgJSONUtil.getInt(joItem, "type", OrgType.ORG_TYPE_SHOP)) {
			case OrgType.ORG_TYPE_OWNER:
				beanChild = new BeanCo(joItem);
				break;
			case OrgType.ORG_TYPE_SHOP:
				beanChild = new ShopBean(joItem);
				break;
			case OrgType.ORG_TYPE_MALL:
				beanChild = new BeanMall(joItem);
				break;
			case OrgType.ORG_TYPE_CHAIN:
				beanChild = new BeanChain(joItem);
				break;
			case OrgType.ORG_TYPE_COUR:
				beanChild = new BeanCour(joItem);
				break;
			default:
				beanChild = new BeanCo(joItem);
				break;
			}
			listChild.add(beanChild);
		}
	}

	public Long getId() {
		return id;
	}

	public final void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public long getTime() {
		return time;
	}

	public String getCap() {
		return cap;
	}

	public String getAccount() {
		return account;
	}

	/**
	 * 获取类型名称描述
	 */
	public abstract int getTypeNameResId();

	public List<BeanOrgBase> getListChild() {
		return listChild;
	}

	public void addChild(BeanOrgBase child) {
		listChild.add(child);
	}

	/**
	 * True once the explicit constructor received a non-null cap or setDetail stored one.
	 */
	public boolean isInited() {
		return cap != null;
	}

}
