/*
 * One marketer record kept in BeanMain's shared list. The list constructor fills id, uid, name and
 * tel from server JSON and leaves account and listCo null and time 0; the other fills id and uid
 * from the add response, takes the rest from local input, sets time to now and starts an empty
 * company list. setDetail fills in account and time later, and listCo caches loaded company pages.
 */
package com.seldevan.market.market;

import com.seldevan.market.co.BeanCo;
import com.vellerix.market.utils.BbgJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class BeanMarketChild
{
	private Long			id, uid;
	private String			account, name, tel;
	private long			time;
	private List<BeanCo>	listCo;

	BeanMarketChild(JSONObject jo, String account, String name, String tel)
	{
		id = BbgJSONUtil.getLong(jo, "id");
		uid = BbgJSONUtil.getLong(jo, "uid");
		this.account = account;
		this.name = name;
		this.tel = tel;
		// Milliseconds since the epoch, like the server value stored by setDetail.
		time = System.currentTimeMillis();
		listCo = new ArrayList<BeanCo>();
	}

	BeanMarketChild(JSONObject jo)
	{
		id = BbgJSONUtil.getLong(jo, "id");
		uid = BbgJSONUtil.getLong(jo, "uid");
		name = BbgJSONUtil.getString(jo, "name");
		tel = BbgJSONUtil.getString(jo, "tel");
	}

	void setDetail(JSONObject jo)
	{
		account = BbgJSONUtil.getString(jo, "account");
		// Falls back to 0 when the answer has no time.
		time = BbgJSONUtil.getLong(jo, "time", 0L);
	}

	Long getId()
	{
		return id;
	}

	String getAccount()
	{
		return account;
	}

	Long getUid()
	{
		return uid;
	}

	String getName()
	{
		return name;
	}

	String getTel()
	{
		return tel;
	}

	long getTime()
	{
		return time;
	}

	List<BeanCo> getListCo()
	{
		return listCo;
	}

	void setListCo(List<BeanCo> listCo)
	{
		this.listCo = listCo;
	}
}
