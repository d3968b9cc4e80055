/*
 * Holds one hospital's title, address and distance as text, with its position as two doubles, each
 * read and written directly.
 */
package com.ixvizo.pfys.bean;

public class HospitalBean {

	private String title;
	private String address;
	private String distance;
	/**
	 * Both coordinates default to 0.0 when never set, so an unset position still reads as a number
	 * rather than as missing.
	 */
	private double lng;
	private double lat;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}
}
