/* Stand-in for the Umeng push SDK's tag manager (PushAgent.getTagManager()): the device's tags, in memory. */
package com.umeng.message;

import java.util.ArrayList;
import java.util.List;

public class TagManager {
	private final List<String> tags = new ArrayList<String>();

	TagManager() {
	}

	public synchronized List<String> list() {
		return new ArrayList<String>(tags);
	}
}
