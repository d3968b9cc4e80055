/*
 * Carries one carousel banner: an image, a title, a numeric id and type, and two text targets,
 * obj_id and url. Each field is set and read as is, with no checks.
 */
package com.ixvizo.pfys.bean;

/**
 * One banner of the home carousel.
 */
public class HomeGalleryAd {

	private int id;
	private String title;
	private String obj_id;
	private String img;
	/**
	 * 1 帖子, 2 医生, 3/4/5 商品, 6 邀请好友, 7 网页
	 */
	private int type;
	private String url;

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

	public String getObj_id() {
		return obj_id;
	}

	public void setObj_id(String obj_id) {
		this.obj_id = obj_id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * Until it is set, type is 0, which is none of the codes listed on the field.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
