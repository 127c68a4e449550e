/*
 * Holds a shop node of the organisation tree, adding address, type, mode, delivery method, link,
 * score and WeChat binding flags to the base organisation data. The package constructors build
 * beans locally for a new admin or a new shop. setDetail fills the rest from a server detail
 * object, as ActShopInfo does after its get_org request.
 */
package com.vellerix.market.shop;

import com.seldevan.market.cons.OrgType;
import com.vellerix.market.R;
import com.vellerix.market.bean.BeanOrgBase;
import com.vellerix.market.utils.BbgJSONUtil;

import org.json.JSONObject;

public final class ShopBean extends BeanOrgBase {
	private String addr;
	private int tag, shopType, mode, courMethod, clasNum;
    private int scoreNum, scoreAll, score;
	/** 是否绑定了公众号 */
	private boolean isWxPubBinded, isWxMinBinded;
	/** 链接ID */
	private long linkId;

	public ShopBean(JSONObject jObj) {
		super(jObj);
	}

	@Override
	public void setDetail(JSONObject jObj) {
		super.setDetail(jObj);
		// 店铺
		JSONObject shop = BbgJSONUtil.getJSONObject(jObj, "shop");
		addr = BbgJSONUtil.getString(shop, "addr");
		shopType = BbgJSONUtil.getInt(shop, "type", 0);
		tag = BbgJSONUtil.getInt(shop, "tag", 0);
		mode = BbgJSONUtil.getInt(shop, "mode", 0);
		courMethod = BbgJSONUtil.getInt(shop, "courMethod", 0);
		// 链接
		linkId = BbgJSONUtil.getLong(shop, "lid", -1);
		// 评分
		scoreNum = BbgJSONUtil.getInt(shop, "scoreNum", 0);
		// The guard avoids division by zero; with no ratings, scoreAll and score keep their
		// earlier values. Integer division truncates, so a score total of 47 over 10 ratings gives
		// 4.
		if (scoreNum != 0) {
			scoreAll = BbgJSONUtil.getInt(shop, "score", 0);
			score = scoreAll / scoreNum;
		}
		// 绑定公众号状态
		isWxPubBinded = BbgJSONUtil.getBoolean(shop, "isWxPubBinded", false);
		isWxMinBinded = BbgJSONUtil.getBoolean(shop, "isWxMinBinded", false);
	}

	/** 创建管理员时 */
	ShopBean(String account, String capName, String sname, String tel, int type) {
		// The owner id is 0 here, and only the shop type is kept beyond the base fields.
		super(Long.valueOf(0), sname, tel, account, capName, OrgType.ORG_TYPE_SHOP);
		shopType = type;
	}

	/** 创建 店铺时 */
	ShopBean(Long owner, String account, String capName, String sname, String tel, String addr,int type,
			int mode, int courMethod) {
		super(owner, sname, tel, account, capName, OrgType.ORG_TYPE_SHOP);
		this.addr = addr;
		shopType = type;
		this.mode = mode;
		this.courMethod = courMethod;
	}

	/** 设置经营方式与配送方式 */
	void setCt(int mode, int courMethod) {
		this.mode = mode;
		this.courMethod = courMethod;
	}

	public String getAddr() {
		return addr;
	}

	final void setAddr(String addr) {
		this.addr = addr;
	}

	/** 获取标签信息 */
	public int getTag() {
		return tag;
	}

	public int getShopType() {
		return shopType;
	}

	public int getMode() {
		return mode;
	}

	public int getCourMethod() {
		return courMethod;
	}

	/**
	 * clasNum is set only through setClasNum; setDetail never reads it.
	 */
	final int getClasNum() {
		return clasNum;
	}

	final void setClasNum(int clasNum) {
		this.clasNum = clasNum;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public int getTypeNameResId() {
		return R.string.ca_tv_type_shop;
	}

	public int getScore() {
		return score;
	}

	public int getScoreAll() {
		return scoreAll;
	}

	public int getScoreNum() {
		return scoreNum;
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
}
