/*
 * Holds three image strings (img, imgid, imgthumb) and the thumbnail's width and height as ints,
 * through plain getters and setters.
 */
package com.ixvizo.pfys.bean;

public class ImgBean {

	private String img,imgid,imgthumb;
	/**
	 * Both sizes are 0 until set, since no constructor assigns them.
	 */
	private int thumb_width,thumb_height;
	
	
	public int getThumb_width() {
		return thumb_width;
	}

	public void setThumb_width(int thumb_width) {
		this.thumb_width = thumb_width;
	}

	public int getThumb_height() {
		return thumb_height;
	}

	public void setThumb_height(int thumb_height) {
		this.thumb_height = thumb_height;
	}

	public String getImgid() {
		return imgid;
	}

	public void setImgid(String imgid) {
		this.imgid = imgid;
	}

	public String getImgthumb() {
		return imgthumb;
	}

	public void setImgthumb(String imgthumb) {
		this.imgthumb = imgthumb;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
	
	 
}
