/*
 * Holds one version check result as six strings: the update code, version code and name, download
 * link, update log and a version string. Every field has a plain getter and setter. No method here
 * parses update_log or compares versions, so every value stays the exact string it was set to.
 */
package com.ixvizo.pfys.bean;

public class VersionBean {

	/**
	 * "1" optional update, "2" forced update.
	 */
	private String code;
	private String version_code;
	private String version_name;
	private String download_url;
	/**
	 * Lines separated by ";".
	 */
	private String update_log;
	private String version;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getVersion_code() {
		return version_code;
	}

	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}

	public String getVersion_name() {
		return version_name;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getUpdate_log() {
		return update_log;
	}

	/**
	 * A log such as "Faster start;New theme" stands for two lines.
	 */
	public void setUpdate_log(String update_log) {
		this.update_log = update_log;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
