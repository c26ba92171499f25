/*
 * Wraps text in a SpannableString and lets Linkify turn each web URL in it into a link span.
 */
package com.melvodor.nakamap.sdk;

import android.content.Context;
import android.text.SpannableString;
import android.text.util.Linkify;

public final class TextDecorator {

	/**
	 * The text with its web URLs as links.
	 */
	public static CharSequence decorate(final Context context, final String text) {
		SpannableString decorated = new SpannableString(text);
		// Only WEB_URLS is requested, so phone numbers and email addresses stay plain text.
		Linkify.addLinks(decorated, Linkify.WEB_URLS);
		return decorated;
	}
}
