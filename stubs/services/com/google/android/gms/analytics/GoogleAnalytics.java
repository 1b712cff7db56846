package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Stand-in for Google Analytics (the service is not rebuilt here): makes trackers from their XML
 * configuration, whose ga_trackingId names the property they send to.
 */
public class GoogleAnalytics {

	private final Context context;

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static GoogleAnalytics getInstance(Context context) {
		// A new instance each call, unlike Google Analytics, which returns one shared instance.
		return new GoogleAnalytics(context);
	}

	public Tracker newTracker(int configResId) {
		XmlResourceParser parser = context.getResources().getXml(configResId);
		try {
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG
						&& "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
					return new Tracker(parser.nextText());
				}
			}
		} catch (XmlPullParserException | IOException e) {
			throw new IllegalArgumentException("Bad tracker configuration", e);
		} finally {
			parser.close();
		}
		throw new IllegalArgumentException("No ga_trackingId in tracker configuration");
	}
}
