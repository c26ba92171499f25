/*
 * Builds a horizontal bar where BackableContent takes all the width left over, so action buttons
 * sit at its right end in the order they are added. The back button's listener is set through that
 * content. Each action Button only stores a State for whoever reads it, and the state changes
 * nothing that is drawn.
 */
package com.melvodor.libnakamap.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvodor.nakamap.sdk.ResourceUtils;

/**
 * The screen's own action bar: a back button on the left, action buttons on the right.
 */
public class ActionBar extends LinearLayout {
	private final BackableContent content;

	public ActionBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		content = new BackableContent(context);
		// Width 0 with weight 1 lets the content stretch over whatever width the buttons leave
		// free.
		addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public final View getContent() {
		return content;
	}

	public final void addActionButton(final Button button) {
		addView(button);
	}

	public static class BackableContent extends LinearLayout {
		private final android.widget.Button backButton;

		public BackableContent(final Context context) {
			super(context);
			backButton = new android.widget.Button(context);
			// The int overload of setText takes this value as a string resource id.
			backButton.setText(ResourceUtils.getId("string", "nakamap_back"));
			addView(backButton);
		}

		public final void setOnBackButtonClickListener(final OnClickListener listener) {
			backButton.setOnClickListener(listener);
		}
	}

	/**
	 * An action button showing an icon; its state is kept for the screen that owns it.
	 */
	public static class Button extends ImageView {
		public enum State {
			STATE_DEFAULT, STATE_EDITABLE, STATE_EDITABLE_ENABLE
		}

		private State state = State.STATE_DEFAULT;

		public Button(final Context context) {
			super(context);
		}

		public final void setIconImage(final int drawableId) {
			setImageResource(drawableId);
		}

		public final State getState() {
			return state;
		}

		public final void setState(final State state) {
			this.state = state;
		}
	}
}
