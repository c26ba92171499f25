/*
 * Dismisses the progress dialog on the UI thread once a report succeeds; errors go through
 * ApiCallback's default handlers. setProgress must have been called before the answer comes.
 */
package com.melvodor.nakamap.sdk;

import android.app.Activity;

import com.melvodor.libnakamap.activity.profile.AccuseButtonListener;

/**
 * Answer of a report: the progress dialog goes away.
 */
public final class AccuseCallback extends ApiClient.ApiCallback {

	public AccuseCallback(final AccuseButtonListener listener, final Activity activity) {
		super(activity);
	}

	@Override
	public final void onResponse(final Object response) {
		runOnUiThread(new Runnable() {

			@Override
			public final void run() {
				progress.dismiss();
			}
		});
	}
}
