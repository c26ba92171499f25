/*
 * Rewrites every URLSpan in styled text as a ClickableSpan. That span hands the link's URL to the
 * listener, or opens the link as the original span would when no listener is set.
 */
package com.melvodor.libnakamap.components;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text view whose links, once tapped, go to its OnTextLinkClickedListener.
 */
public class CustomTextView extends TextView {
	private OnTextLinkClickedListener listener;

	public interface OnTextLinkClickedListener {
		void onTextLinkClicked(String url);
	}

	public CustomTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	public final void setOnTextLinkClickedListener(final OnTextLinkClickedListener listener) {
		this.listener = listener;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Plain strings carry no spans and pass through unchanged; TextView's other setText
		// overloads reach this one too.
		if (text instanceof Spanned) {
			SpannableString linked = new SpannableString(text);
			for (final URLSpan span : linked.getSpans(0, linked.length(), URLSpan.class)) {
				linked.setSpan(new ClickableSpan() {

					@Override
					public final void onClick(View view) {
						// The listener is read at click time, so a listener set after the text
						// still applies.
						if (listener != null) {
							listener.onTextLinkClicked(span.getURL());
						} else {
							span.onClick(view);
						}
					}
				}, linked.getSpanStart(span), linked.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Removing the URLSpan keeps LinkMovementMethod from firing it alongside the
				// wrapper.
				linked.removeSpan(span);
			}
			text = linked;
		}
		super.setText(text, type);
	}
}
