package com.ixvizo.pfys.bean;

import java.io.Serializable;

/**
 * One picked or taken photo. Serializable because the photo picker returns a list of them
 * as an Intent extra.
 */
public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path_absolute;
	/**
	 * path_absolute with the "file://" prefix, for the image loader.
	 */
	private String path_file;
	private String width;
	private String height;

	public String getPath_absolute() {
		return path_absolute;
	}

	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}

	public String getPath_file() {
		return path_file;
	}

	public void setPath_file(String path_file) {
		this.path_file = path_file;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}
