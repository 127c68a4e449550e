/*
 * Shared base for the application records below. Subclasses call the protected constructor through
 * super to fix id, name, contact and time, which can then only be read.
 */
package com.vellerix.market.bean;

public class BaseBeanApply {

	private long id;
	private String name;
	private String ucontact;
	private String time;

	protected BaseBeanApply(long id, String name, String ucontact, String time) {
		super();
		this.id = id;
		this.name = name;
		this.ucontact = ucontact;
		this.time = time;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUcontact() {
		return ucontact;
	}

	public String getTime() {
		return time;
	}

}
