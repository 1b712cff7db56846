/*
 * Sends event hits to two analytics trackers built from XML resources. The constructor gets the
 * GoogleAnalytics instance, fills the static map with app and global trackers and sets
 * initialized. Until then reportStat does nothing, and afterwards a type code picks the target
 * trackers.
 */
package com.garsatix.sparta;

import com.garsatix.sparta.litron.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class EngineAnalytics {

	

	public static int GENERAL_TRACKER = 0;
	private static GoogleAnalytics analytics;
	static boolean initialized = false;
	private static WeakReference<EngineActivity> sActivity;

	// ------------------------------------------------------------------
	public static HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();
	public enum TrackerName {
		APP_TRACKER, 
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER 
	}

	
	// ------------------------------------------------------------------
	EngineAnalytics(EngineActivity activity) {

		sActivity = new WeakReference<EngineActivity>(activity);
		analytics = GoogleAnalytics.getInstance(sActivity.get());

		// Google
		trackers.put(TrackerName.APP_TRACKER, analytics.newTracker(R.xml.app_tracker));
		trackers.put(TrackerName.GLOBAL_TRACKER, analytics.newTracker(R.xml.global_tracker));
		initialized = true;
	}
	
	// ------------------------------------------------------------------
	// type 1 = app tracker, 2 = global tracker, 3 = both
	public static void reportStat(int type, String category, String action,
			String label) {
		if (initialized) {		
			// The event is built once, and the same map is sent to one or both trackers.
			Map<String, String> stat = new HitBuilders.EventBuilder()
			.setCategory(category)
			.setAction(action)
			.setLabel(label)
			.build();		
			// Type 3 passes both tests and is sent twice. Any value other than 1, 2 or 3 sends
			// nothing but is still logged.
			if (type == 1 || type == 3) {
				trackers.get(TrackerName.APP_TRACKER).send(stat);		
			} 
			if (type ==2 || type == 3) {
				trackers.get(TrackerName.GLOBAL_TRACKER).send(stat);
			}
			EngineLogger.LogOut("Analytics","reportStat " + type + " " + category + " " + action + "  " + label);
		}
	}
	

}
