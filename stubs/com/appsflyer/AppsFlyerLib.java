// Stand-in for the AppsFlyer attribution SDK (com.appsflyer), which is not to be had here.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** trackEvent records each event in events and logs it, where the real SDK sends it to AppsFlyer. */
public class AppsFlyerLib {
	private static final AppsFlyerLib instance = new AppsFlyerLib();
	public final List<String> events = new ArrayList<String>();

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		String line = eventName + (eventValues == null ? "" : " " + eventValues);
		events.add(line);
		Log.i("AppsFlyer", "event " + line);
	}
}
