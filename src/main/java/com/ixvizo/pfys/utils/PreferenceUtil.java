/*
 * Stores user session, location, profile and display settings as single key-value pairs in the
 * app's default SharedPreferences. Each setter writes one key and commits at once, and each getter
 * reads that key with a fixed default, mostly an empty string. Boolean settings go through
 * boolean2int and int2boolean, so they are stored as ints. The login key can be reached through
 * two method pairs: setLogin/getLogin as a boolean and setRadio/getRadio as a raw int.
 */
package com.ixvizo.pfys.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class PreferenceUtil {
	/**
	 * Public, so callers can read or edit keys directly without going through the typed methods.
	 */
	public SharedPreferences preference;
	private static PreferenceUtil instance;

	/**
	 * Key names written to the preferences file; some method names differ from the keys they use,
	 * for example setTitle writes "circle_type" and setType writes "post_type".
	 */
	private final String PHONE = "phone";
	private final String PUSH = "push";
	private final String LOGIN = "login";// 为0未登录，1为登陆
	private final String DOCTOR = "doctor";
	private final String INTEGRAL = "integral";
	private final String MSG_NEW_COUNT = "msg_new_count";
	private final String VERSION = "version";
	private final String INCREASEINTEGRAL = "increaseintegral";
	private final String AVATAR = "avatar";
	private final String NAME = "name";
	private final String COOKIE = "cookie";
	private final String UID = "uid";
	private final String LNG = "longitude";
	private final String LAT = "latitude";
	private final String TYPE = "post_type";
	private final String CIRCLE_TITLE = "circle_type";
	private final String SICKTYPE = "sick_type";
	private final String SICK_TITLE = "sick_title";

	/**
	 * The constructor is public as well, so instances can exist apart from the shared one; all of
	 * them read the same default preferences file.
	 */
	public PreferenceUtil(Context context) {
		preference = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static PreferenceUtil getInstance(Context context) {
		// The preferences from the first caller's context are kept for the whole process.
		if (instance == null) {
			instance = new PreferenceUtil(context);
		}
		return instance;
	}

	public void setLongitude(String longitude) {
		// Every setter opens its own editor, and commit writes to disk before it returns, so a
		// value is saved as soon as its setter finishes.
		Editor editor = preference.edit();
		editor.putString(LNG, longitude);
		editor.commit();
	}

	public String getLongitude() {
		// An unset coordinate comes back as an empty string, not as null or zero.
		return preference.getString(LNG, "");
	}

	public void setLatitude(String latitude) {
		Editor editor = preference.edit();
		editor.putString(LAT, latitude);
		editor.commit();
	}

	public String getLatitude() {
		return preference.getString(LAT, "");
	}

	public void setPush(boolean push) {
		Editor editor = preference.edit();
		// Stored as 1 or 0, not as a native boolean.
		editor.putInt(PUSH, boolean2int(push));
		editor.commit();
	}

	public boolean getPush() {
		// The default of 1 means push is on until it is turned off.
		return int2boolean(preference.getInt(PUSH, 1));
	}

	public void setPhone(String phone) {
		Editor editor = preference.edit();
		editor.putString(PHONE, phone);
		editor.commit();
	}

	public String getPhone() {
		return preference.getString(PHONE, "");
	}

	public void setLogin(boolean login) {
		Editor editor = preference.edit();
		editor.putInt(LOGIN, boolean2int(login));
		editor.commit();
	}

	public boolean getLogin() {
		// The default of 0 means a fresh install reads as logged out.
		return int2boolean(preference.getInt(LOGIN, 0));
	}

	public void setDoctor(String isdoctor) {
		Editor editor = preference.edit();
		editor.putString(DOCTOR, isdoctor);
		editor.commit();
	}

	public String getDoctor() {
		// An unset doctor flag reads as "1".
		return preference.getString(DOCTOR, "1");
	}

	public void setType(int type) {
		Editor editor = preference.edit();
		editor.putInt(TYPE, type);
		editor.commit();
	}

	public int getType() {
		return preference.getInt(TYPE, 0);
	}

	public void setTitle(String circle_type) {
		Editor editor = preference.edit();
		editor.putString(CIRCLE_TITLE, circle_type);
		editor.commit();
	}

	public String getTitle() {
		// An unset title reads as "圈子".
		return preference.getString(CIRCLE_TITLE, "圈子");
	}

	public void setSickType(int sick_type) {
		Editor editor = preference.edit();
		editor.putInt(SICKTYPE, sick_type);
		editor.commit();
	}

	public int getSickType() {
		return preference.getInt(SICKTYPE, 0);
	}

	public void setSickTitle(String sick_type_title) {
		Editor editor = preference.edit();
		editor.putString(SICK_TITLE, sick_type_title);
		editor.commit();
	}

	public String getSickTitle() {
		return preference.getString(SICK_TITLE, "");
	}

	public void setIntegral(String integral) {
		Editor editor = preference.edit();
		editor.putString(INTEGRAL, integral);
		editor.commit();
	}

	public String getIntegral() {
		return preference.getString(INTEGRAL, "");
	}

	public void setMsg_new_count(String msg_new_count) {
		Editor editor = preference.edit();
		editor.putString(MSG_NEW_COUNT, msg_new_count);
		editor.commit();
	}

	public String getMsg_new_count() {
		return preference.getString(MSG_NEW_COUNT, "");
	}

	public void setVersion(String version) {
		Editor editor = preference.edit();
		editor.putString(VERSION, version);
		editor.commit();
	}

	public String getVersion() {
		return preference.getString(VERSION, "");
	}

	public void setIncreaseIntegral(String increaseIntegral) {
		Editor editor = preference.edit();
		editor.putString(INCREASEINTEGRAL, increaseIntegral);
		editor.commit();
	}

	public String getIncreaseIntegral() {
		return preference.getString(INCREASEINTEGRAL, "");
	}

	public void setAvatar(String avatar) {
		Editor editor = preference.edit();
		editor.putString(AVATAR, avatar);
		editor.commit();
	}

	public String getAvatar() {
		return preference.getString(AVATAR, "");
	}

	public void setName(String name) {
		Editor editor = preference.edit();
		editor.putString(NAME, name);
		editor.commit();
	}

	public String getName() {
		return preference.getString(NAME, "");
	}

	// 设置uid
	public void setUid(String uid) {
		Editor editor = preference.edit();
		editor.putString(UID, uid);
		editor.commit();
	}

	// 获取uid
	public String getUid() {
		return preference.getString(UID, "");
	}

	public void setCOOKIE(String cooke) {
		Editor editor = preference.edit();
		editor.putString(COOKIE, cooke);
		editor.commit();
	}

	public String getCOOKIE() {
		return preference.getString(COOKIE, "");
	}

	// 设置是否是登陆状态
	public void setRadio(int i) {
		Editor editor = preference.edit();
		// This writes the same key as setLogin: setRadio(2) makes getLogin() return true, and
		// setLogin(true) makes getRadio() return 1.
		editor.putInt(LOGIN, i);
		editor.commit();
	}

	// 获取是否是登陆状态
	public int getRadio() {
		return preference.getInt(LOGIN, 0);
	}

	private boolean int2boolean(int s) {
		// Any nonzero value, not just 1, reads as true.
		if (s != 0) {
			return true;
		} else {
			return false;
		}
	}

	private int boolean2int(boolean s) {
		if (s) {
			return 1;
		} else {
			return 0;
		}
	}
}
