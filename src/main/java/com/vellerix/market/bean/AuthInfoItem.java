/*
 * Read-only holder for one authentication record: the constructor sets an id, two integer codes, a
 * number string and a picture string, and getters only return them.
 */
package com.vellerix.market.bean;

public class AuthInfoItem {

	private long id;
	private int type;
	private String no;
	private int noType;
	private String pic;

	public AuthInfoItem(long id, int type, String no, int noType, String pic) {
		super();
		this.id = id;
		this.type = type;
		this.no = no;
		this.noType = noType;
		this.pic = pic;
	}

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getNo() {
		return no;
	}

	public int getNoType() {
		return noType;
	}

	public String getPic() {
		return pic;
	}

}
