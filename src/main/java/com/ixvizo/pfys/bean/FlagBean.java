/*
 * Holds one flag's data: id, doctor, position, dedication word, giver name, url and image address,
 * all as strings with plain accessors.
 */
package com.ixvizo.pfys.bean;

/**
 * 锦旗.
 */
public class FlagBean {

	private String id;
	private String doctor;
	private String position;
	private String word;
	private String name;
	private String url;
	private String flag_img;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDoctor() {
		return doctor;
	}

	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * url is a separate field from flag_img; nothing here derives one from the other.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * FlagAdapter passes this value straight to the image loader as the image address.
	 */
	public String getFlag_img() {
		return flag_img;
	}

	public void setFlag_img(String flag_img) {
		this.flag_img = flag_img;
	}
}
