/*
 * Holds a district's id, name and pid, which the constructor sets, plus a zipcode that is set
 * afterwards.
 */
package com.ixvizo.pfys.bean;

public class DistrictModel {

	private int id;
	private String name;
	private int pid;
	/**
	 * The constructor does not set this; it stays null until setZipcode.
	 */
	private String zipcode;

	/**
	 * This three-argument constructor is the only one, so every district needs an id, a name and a
	 * pid up front.
	 */
	public DistrictModel(int id, String name, int pid) {
		super();
		this.id = id;
		this.name = name;
		this.pid = pid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
}
