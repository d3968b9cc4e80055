/*
 * Stand-in for the Umeng push SDK's PushAgent. It keeps its enabled flag and aliases in memory only
 * and never reaches a push server, so the device never gets registered: the register callback
 * is never called, isRegistered() stays false and the registration id stays empty.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.proguard.y;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {
	private static PushAgent instance;

	private final TagManager tagManager = new TagManager();
	private final Map<String, String> aliases = new HashMap<String, String>();
	private boolean enabled;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public static void sendSoTimeout(Context context, int seconds) {
	}

	public void setNotificationPlaySound(int mode) {
	}

	public void onAppStart() {
	}

	public synchronized void enable(IUmengRegisterCallback callback) {
		enabled = true;
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}

	public boolean isRegistered() {
		return false;
	}

	public String getRegistrationId() {
		return "";
	}

	/** Keeps the alias of the given type in memory; an empty alias or type is refused. */
	public synchronized boolean addAlias(String alias, String type) throws y.e, JSONException {
		if (alias == null || alias.length() == 0 || type == null || type.length() == 0) {
			throw new y.e("alias or type is empty");
		}
		aliases.put(type, alias);
		return true;
	}

	public TagManager getTagManager() {
		return tagManager;
	}
}
