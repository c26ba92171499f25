/*
 * Decodes a camera or gallery picture and scales it to a given width. It then writes the picture
 * as a JPEG into a new temporary file in the app's cache and returns it in a Result. Every
 * failure, whether an undecodable picture or an I/O error, gives a Result whose file is null, so
 * callers must check it.
 */
package com.melvodor.nakamap.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Pictures from the camera or the gallery, scaled for upload.
 */
public final class ImageUtils {

	public static final class Result {
		public final File file;

		Result(final File file) {
			this.file = file;
		}
	}

	/**
	 * A new file in the app's cache for the camera to write to.
	 */
	public static File createCameraOutputFile(final Context context) {
		try {
			return File.createTempFile("camera", ".jpg", context.getCacheDir());
		} catch (IOException e) {
			// A cache file that cannot be created surfaces as an unchecked exception rather than
			// as null.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The picture the camera wrote to output, scaled to width.
	 */
	public static Result resizeCapturedImage(final Context context, final Intent data, final Uri output,
			final int width, final int height) {
		return resize(context, BitmapFactory.decodeFile(output.getPath()), width, height);
	}

	/**
	 * The picture the gallery handed as data's Uri, scaled to width.
	 */
	public static Result resizePickedImage(final Context context, final Intent data, final int width,
			final int height) {
		try {
			InputStream in = context.getContentResolver().openInputStream(data.getData());
			try {
				return resize(context, BitmapFactory.decodeStream(in), width, height);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return new Result(null);
		}
	}

	/**
	 * Writes bitmap as a JPEG of width pixels wide; a height of -1 keeps the aspect. No file
	 * when there is no bitmap or the width is not positive.
	 */
	private static Result resize(final Context context, final Bitmap bitmap, final int width, final int height) {
		if (bitmap == null || width <= 0) {
			return new Result(null);
		}
		// For example, an 800x600 bitmap at width 400 and height -1 gets 600*400/800 = 300. A
		// 1000x1 bitmap at width 10 computes 0 and is raised to 1, since a scaled bitmap needs a
		// positive height.
		int scaledHeight = height > 0 ? height : Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, scaledHeight, true);
		try {
			File file = File.createTempFile("picture", ".jpg", context.getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			try {
				// Quality is 90 of 100. Nothing here deletes the files written to the cache.
				scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return new Result(file);
		} catch (IOException e) {
			return new Result(null);
		}
	}
}
