/*
 * Holds a city's id, name, pid and its list of DistrictModel children, all set through the
 * constructor.
 */
package com.ixvizo.pfys.bean;

import java.util.List;

public class CityModel {

	private int id;
	private String name;
	private int pid;
	/**
	 * Stored by reference: the getter hands out the same list, so edits made through it change
	 * this model.
	 */
	private List<DistrictModel> districtList;

	public CityModel(int id, String name, int pid, List<DistrictModel> districtList) {
		super();
		this.id = id;
		this.name = name;
		this.pid = pid;
		this.districtList = districtList;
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

	public List<DistrictModel> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(List<DistrictModel> districtList) {
		this.districtList = districtList;
	}
}
