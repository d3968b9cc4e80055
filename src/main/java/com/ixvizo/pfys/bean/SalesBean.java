/*
 * Bundles a title with up to four related beans for share, hospital, doctor and goods, any of
 * which may stay null. It only holds references and fills in nothing itself.
 */
package com.ixvizo.pfys.bean;

public class SalesBean {

	private String title;
	private ShareBean shareBean;
	private HospitalBean hospitalBean;
	/**
	 * The property is doctorbean with a lower-case b, so its accessors are getDoctorbean and
	 * setDoctorbean, unlike the other three.
	 */
	private DoctorBean doctorbean;
	private GoodsBean goodsBean;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ShareBean getShareBean() {
		return shareBean;
	}

	public void setShareBean(ShareBean shareBean) {
		this.shareBean = shareBean;
	}

	public HospitalBean getHospitalBean() {
		return hospitalBean;
	}

	public void setHospitalBean(HospitalBean hospitalBean) {
		this.hospitalBean = hospitalBean;
	}

	public DoctorBean getDoctorbean() {
		return doctorbean;
	}

	public void setDoctorbean(DoctorBean doctorbean) {
		this.doctorbean = doctorbean;
	}

	public GoodsBean getGoodsBean() {
		return goodsBean;
	}

	public void setGoodsBean(GoodsBean goodsBean) {
		this.goodsBean = goodsBean;
	}
}
