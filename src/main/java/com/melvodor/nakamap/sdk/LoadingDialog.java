/*
 * A ProgressDialog subclass that ApiClient callbacks dismiss when an answer or an error arrives.
 */
package com.melvodor.nakamap.sdk;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while a call runs.
 */
public final class LoadingDialog extends ProgressDialog {

	public LoadingDialog(final Context context) {
		super(context);
	}
}
