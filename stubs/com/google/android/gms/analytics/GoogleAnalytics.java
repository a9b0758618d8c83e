// Stand-in for Google Play Services' GoogleAnalytics, which Maven Central does not serve: it makes Trackers and sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	public static GoogleAnalytics getInstance(Context context) {
		// Unlike the library's singleton, every call here makes a new instance.
		return new GoogleAnalytics();
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
