/*
 * Keeps the view gone from construction, so it takes no layout space, and remembers a page id that
 * loadAd only writes to the info log.
 */
package com.melvodor.libnakamap.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the ad slot: the ad service is not here, so it loads no ad and stays gone.
 */
public class AdComponent extends View {
	private String pageId;

	public AdComponent(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public final void setPageId(final String pageId) {
		this.pageId = pageId;
	}

	public final void loadAd() {
		Log.i("AdComponent", "no ad service; no ad for " + pageId);
	}
}
