/*
 * Holds one province: its id, its name, a parent id pid and its list of CityModel entries. The
 * constructor sets all four at once, and each can be changed later through its setter.
 */
package com.ixvizo.pfys.bean;

import java.util.List;

public class ProvinceModel {

	private int id;
	private String name;
	private int pid;
	private List<CityModel> cityList;

	public ProvinceModel(int id, String name, int pid, List<CityModel> cityList) {
		super();
		this.id = id;
		this.name = name;
		this.pid = pid;
		// The list is stored by reference, not copied, so later changes the caller makes to it
		// show up in this province.
		this.cityList = cityList;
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

	public List<CityModel> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityModel> cityList) {
		this.cityList = cityList;
	}
}
