/*
 * Groups four lists for a home screen: bargains, gallery ads, health entries stored as string
 * maps, and HomeFacial items. Each list is stored and returned by reference, with no copying and
 * no empty-list defaults, so unset lists read as null.
 */
package com.ixvizo.pfys.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeBean {

	private ArrayList<HomeBargain> homeBargains;
	private ArrayList<HomeGalleryAd> listGallerys;
	/**
	 * Each health entry is a HashMap from String keys to String values; this class fixes no keys.
	 */
	private ArrayList<HashMap<String, String>> healthList;
	private ArrayList<HomeFacial> listfacials;
	
	public ArrayList<HomeBargain> getHomeBargains() {
		return homeBargains;
	}
	public void setHomeBargains(ArrayList<HomeBargain> homeBargains) {
		this.homeBargains = homeBargains;
	}
	public ArrayList<HomeGalleryAd> getListGallerys() {
		return listGallerys;
	}
	public void setListGallerys(ArrayList<HomeGalleryAd> listGallerys) {
		this.listGallerys = listGallerys;
	}
	public ArrayList<HashMap<String, String>> getHealthList() {
		return healthList;
	}
	public void setHealthList(ArrayList<HashMap<String, String>> healthList) {
		this.healthList = healthList;
	}
	public ArrayList<HomeFacial> getListfacials() {
		return listfacials;
	}
	public void setListfacials(ArrayList<HomeFacial> listfacials) {
		this.listfacials = listfacials;
	}
	
}
