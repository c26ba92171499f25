/*
 * Clears the view, then downloads and decodes the image on a new thread. The bitmap is posted to
 * the main looper, since views may only be changed on the UI thread.
 */
package com.melvodor.libnakamap.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An image view that downloads its image off the UI thread.
 */
public class FramedImageLoader extends ImageView {

	public FramedImageLoader(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the image at url once downloaded; null or empty clears the view.
	 */
	public final void loadImage(final String url) {
		// Clearing first keeps the previous image from showing while the new one loads.
		setImageDrawable(null);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new Thread(new Runnable() {

			@Override
			public final void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public final void run() {
							// A stream that does not decode gives a null bitmap, which leaves the
							// view empty.
							setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					Log.w("FramedImageLoader", url, e);
				}
			}
		}).start();
	}
}
