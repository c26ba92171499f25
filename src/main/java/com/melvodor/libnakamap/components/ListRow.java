/*
 * A TextView built from layout attributes only, adding no behaviour of its own.
 */
package com.melvodor.libnakamap.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A row of a settings-like list: one line of text.
 */
public class ListRow extends TextView {

	public ListRow(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
