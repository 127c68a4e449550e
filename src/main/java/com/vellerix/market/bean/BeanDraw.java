/*
 * Application record that holds an amount, card-style fields (number, type code, company), a
 * total, a user name and a user type. The base class keeps id, contact, time and the name.
 */
package com.vellerix.market.bean;

public class BeanDraw extends BaseBeanApply {

	private int amount;
	private String cno;
	private int ctype;
	private String ccom;
	private String uname;
	private int total;
	private int utype;

	public BeanDraw(long id, int amount, String cno, int ctype, String ccom,
			String cname, int total, String uname, int utype, String ucontact,
			String time) {
		// The cname argument becomes the base class name, so getName() returns it; uname is stored
		// separately in this class.
		super(id, cname, ucontact, time);
		this.amount = amount;
		this.cno = cno;
		this.ctype = ctype;
		this.ccom = ccom;
		this.uname = uname;
		this.total = total;
		this.utype = utype;
	}

	public int getAmount() {
		return amount;
	}

	public String getCno() {
		return cno;
	}

	public int getCtype() {
		return ctype;
	}

	public String getCcom() {
		return ccom;
	}

	public String getUname() {
		return uname;
	}

	public int getTotal() {
		return total;
	}

	public int getUtype() {
		return utype;
	}

}
