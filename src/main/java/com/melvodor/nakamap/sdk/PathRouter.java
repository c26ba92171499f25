package com.melvodor.nakamap.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the screen of a path with an implicit Intent, nakamap://sdk followed by the path, which
 * the screens' intent filters in the manifest answer.
 */
public final class PathRouter {

	public static void openPath(final String path) {
		Bundle extras = new Bundle();
		extras.putString("path", path);
		open(extras);
	}

	public static void open(final Bundle extras) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("nakamap://sdk" + extras.getString("path")));
		intent.putExtras(extras);
		Context from = LifecycleHelper.current;
		// With no current activity, the application context kept by ResourceUtils.setup starts the
		// screen, and Android accepts a start from a non-activity context only with
		// FLAG_ACTIVITY_NEW_TASK.
		if (from == null) {
			from = ResourceUtils.context;
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		from.startActivity(intent);
	}
}
