/*
 * Holds one step of a shipment's tracking history as three text fields, time, context and ftime,
 * each set and read unchanged.
 */
package com.ixvizo.pfys.bean;

public class LogisticsDetailBean {

	private String time;
	private String context;
	private String ftime;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getFtime() {
		return ftime;
	}

	public void setFtime(String ftime) {
		this.ftime = ftime;
	}
}
