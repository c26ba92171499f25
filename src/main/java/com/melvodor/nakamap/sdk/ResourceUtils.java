/*
 * Keeps one application context and resolves resource ids by type and name at run time in the
 * host's package.
 */
package com.melvodor.nakamap.sdk;

import android.content.Context;

/**
 * Looks every resource up by name in the host application's package. The host calls setup once
 * with any context before the first screen opens.
 */
public final class ResourceUtils {
	static Context context;

	public static void setup(final Context context) {
		// Only the application context is kept, so an activity passed here is not held after it
		// ends.
		ResourceUtils.context = context.getApplicationContext();
	}

	public static int getId(final String type, final String name) {
		// getIdentifier returns 0 when nothing matches. Before setup, context is null and this
		// throws NullPointerException.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
