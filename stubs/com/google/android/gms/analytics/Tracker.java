// Stand-in for Google Play Services' Tracker: it sends nothing.
package com.google.android.gms.analytics;

public class Tracker {
}
