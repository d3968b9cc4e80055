package com.ixvizo.pfys.bean;

/**
 * One province, city or district of the zone table; pid is the id of its parent, 0 for a
 * province.
 */
public class ZoneBean {

	private int id;
	private String title;
	private int pid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}
}
