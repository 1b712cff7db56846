package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker (the service is not rebuilt here): keeps and logs each
 * hit it is sent.
 */
public class Tracker {

	private final String trackingId;
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		hits.add(params);
		Log.i("Analytics", trackingId + " hit " + params);
	}
}
