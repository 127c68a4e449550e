/*
 * Card application record that adds a number, a type code, a company, a second user name and a
 * user type to the shared base. The constructor forwards id, name, contact and time to the base
 * and keeps the rest here.
 */
package com.vellerix.market.bean;

public class BeanCard extends BaseBeanApply {

	private String no;
	private int type;
	private String company;
	private String uname;
	private int utype;

	public BeanCard(long id, String no, int type, String company, String name,
			String uname, int utype, String ucontact, String time) {
		super(id, name, ucontact, time);
		this.no = no;
		this.type = type;
		this.company = company;
		this.uname = uname;
		this.utype = utype;
	}

	public String getNo() {
		return no;
	}

	public int getType() {
		return type;
	}

	public String getCompany() {
		return company;
	}

	public String getUname() {
		return uname;
	}

	public int getUtype() {
		return utype;
	}
}
