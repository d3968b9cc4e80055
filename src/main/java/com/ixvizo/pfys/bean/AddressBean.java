/*
 * Holds a delivery address: name and phone, a combined region string, a detail line, and the
 * province, city and area parts kept separately. It has plain accessors and a toString that prints
 * every field.
 */
package com.ixvizo.pfys.bean;

import java.io.Serializable;

/**
 * 收货地址. Serializable so it travels between PayActivity, PersonalInformation and
 * AddressActivity as an Intent extra.
 */
public class AddressBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the version of the serialized form stable, instead of one
	 * computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String phone;
	/**
	 * 省市区 in one string.
	 */
	private String address;
	/**
	 * 详细地址.
	 */
	private String detailAddress;
	/**
	 * These three parts are stored independently of address; setting one does not update the
	 * combined string.
	 */
	private String province;
	private String city;
	private String area;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	@Override
	public String toString() {
		// Prints all seven fields, including name and phone.
		return "AddressBean [name=" + name + ", phone=" + phone + ", address=" + address + ", detailAddress="
				+ detailAddress + ", province=" + province + ", city=" + city + ", area=" + area + "]";
	}
}
