/*
 * Writes each event name to the info log and does nothing else.
 */
package com.melvodor.nakamap.sdk;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not here: it only logs the event name.
 */
public final class EventTracker {

	public static void send(final String event) {
		Log.i("EventTracker", event);
	}
}
