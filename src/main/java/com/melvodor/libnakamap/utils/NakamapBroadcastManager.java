/*
 * Wraps LocalBroadcastManager so that broadcasts stay inside the app process.
 */
package com.melvodor.libnakamap.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Broadcasts inside the app, handed on to support-v4's LocalBroadcastManager.
 */
public final class NakamapBroadcastManager {
	private final LocalBroadcastManager manager;

	private NakamapBroadcastManager(final LocalBroadcastManager manager) {
		this.manager = manager;
	}

	public static NakamapBroadcastManager getInstance(final Context context) {
		// Each call makes a new wrapper, but all wrappers share the app-wide
		// LocalBroadcastManager, so a receiver registered through one can be unregistered through
		// another.
		return new NakamapBroadcastManager(LocalBroadcastManager.getInstance(context));
	}

	public final void registerReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
		manager.registerReceiver(receiver, filter);
	}

	public final void unregisterReceiver(final BroadcastReceiver receiver) {
		manager.unregisterReceiver(receiver);
	}

	public final boolean sendBroadcast(final Intent intent) {
		// True when at least one registered receiver matched the intent.
		return manager.sendBroadcast(intent);
	}
}
