/*
 * Holds six String fields for one bargain entry, each with a getter and a setter, plus a toString
 * that prints all six.
 */
package com.ixvizo.pfys.bean;

public class HomeBargain {

	/**
	 * The fields start as null and are set only through the setters; there is no constructor
	 * taking values.
	 */
	private String bTitle, bArrt, bPrice, bPrice_o, bDis, bImg;

	public String getbTitle() {
		return bTitle;
	}

	public void setbTitle(String bTitle) {
		this.bTitle = bTitle;
	}

	public String getbArrt() {
		return bArrt;
	}

	public void setbArrt(String bArrt) {
		this.bArrt = bArrt;
	}

	public String getbPrice() {
		return bPrice;
	}

	public void setbPrice(String bPrice) {
		this.bPrice = bPrice;
	}

	public String getbPrice_o() {
		return bPrice_o;
	}

	public void setbPrice_o(String bPrice_o) {
		this.bPrice_o = bPrice_o;
	}

	public String getbImg() {
		return bImg;
	}

	public void setbImg(String bImg) {
		this.bImg = bImg;
	}

	public String getbDis() {
		return bDis;
	}

	public void setbDis(String bDis) {
		this.bDis = bDis;
	}

	@Override
	public String toString() {
		// Fields that are unset print as the word "null".
		return "HomeBargain [bTitle=" + bTitle + ", bArrt=" + bArrt + ", bPrice=" + bPrice + ", bPrice_o=" + bPrice_o
				+ ", bDis=" + bDis + ", bImg=" + bImg + "]";
	}

}
