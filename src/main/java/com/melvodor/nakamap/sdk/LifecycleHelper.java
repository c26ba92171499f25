/*
 * Records the last started activity in a static field.
 */
package com.melvodor.nakamap.sdk;

import android.app.Activity;

/**
 * Keeps the started screen that PathRouter starts the next one from.
 */
public final class LifecycleHelper {
	static Activity current;
	private final Activity activity;

	public LifecycleHelper(final Activity activity) {
		this.activity = activity;
	}

	public final void start() {
		current = activity;
	}

	public final void stop() {
		// When the next screen starts before the old one stops, the old screen's stop leaves
		// current alone.
		if (current == activity) {
			current = null;
		}
	}
}
