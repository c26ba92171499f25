/*
 * Builds link-click listeners that send a tapped URL, together with a fixed path and title,
 * through PathRouter.open.
 */
package com.melvodor.nakamap.sdk;

import android.os.Bundle;

import com.melvodor.libnakamap.components.CustomTextView;

public final class TextLinkListeners {

	/**
	 * A listener that opens path with the tapped link as "url" and title as "title".
	 */
	public static CustomTextView.OnTextLinkClickedListener create(final String path, final String title) {
		return new CustomTextView.OnTextLinkClickedListener() {

			@Override
			public final void onTextLinkClicked(String url) {
				Bundle extras = new Bundle();
				// PathRouter.open reads path to build the Intent URI, while url and title reach
				// the opened screen only as extras. Each click builds a new Bundle.
				extras.putString("path", path);
				extras.putString("url", url);
				extras.putString("title", title);
				PathRouter.open(extras);
			}
		};
	}
}
