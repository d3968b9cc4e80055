/*
 * Carries one doctor's profile. It holds an int id, an avatar and a name, and keeps the reply,
 * like, post and flag counts as ints. The remaining details, such as mobile, position, intro, tag,
 * score, title and distance, are text. Each field has a plain getter and setter.
 */
package com.ixvizo.pfys.bean;

public class DoctorBean {

	/**
	 * The id is an int here, unlike the string ids in FlagBean and GoodsBean.
	 */
	private int id;
	private String avatar;
	private String name;
	/**
	 * The four counts default to 0 when never set, so a missing value reads as zero rather than
	 * null.
	 */
	private int reply_count;
	private int be_like_count;
	private int post_count;
	private int flag_count;
	private String mobile;
	private String position;
	private String out_time;
	private String out_time_app;
	private String intro;
	private String tag;
	/**
	 * score is text, so it is kept as given and must be parsed before any arithmetic.
	 */
	private String score;
	private String title;
	/**
	 * Empty when the server sends no distance; the list then hides it.
	 */
	private String distance;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getReply_count() {
		return reply_count;
	}

	public void setReply_count(int reply_count) {
		this.reply_count = reply_count;
	}

	public int getBe_like_count() {
		return be_like_count;
	}

	public void setBe_like_count(int be_like_count) {
		this.be_like_count = be_like_count;
	}

	public int getPost_count() {
		return post_count;
	}

	public void setPost_count(int post_count) {
		this.post_count = post_count;
	}

	public int getFlag_count() {
		return flag_count;
	}

	public void setFlag_count(int flag_count) {
		this.flag_count = flag_count;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getOut_time() {
		return out_time;
	}

	public void setOut_time(String out_time) {
		this.out_time = out_time;
	}

	public String getOut_time_app() {
		return out_time_app;
	}

	public void setOut_time_app(String out_time_app) {
		this.out_time_app = out_time_app;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns null if setDistance was never called, in addition to the empty value noted on the
	 * field.
	 */
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
