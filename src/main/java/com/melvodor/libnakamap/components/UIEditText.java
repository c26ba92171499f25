/*
 * Turns TextWatcher's per-change callback into a single listener that gets the field and its whole
 * new text.
 */
package com.melvodor.libnakamap.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An edit field that reports every change of its text.
 */
public class UIEditText extends EditText {

	public interface OnTextChangedListener {
		void onTextChanged(UIEditText editText, CharSequence s);
	}

	public UIEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each call adds another watcher, so listeners set earlier keep being called; changes made by
	 * setText are reported too.
	 */
	public final void setOnTextChangedListener(final OnTextChangedListener listener) {
		addTextChangedListener(new TextWatcher() {

			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
				// s holds the full text after the change, not only the changed part.
				listener.onTextChanged(UIEditText.this, s);
			}

			@Override
			public final void afterTextChanged(Editable s) {
			}
		});
	}
}
