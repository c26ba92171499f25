/*
 * Stacks one content view above a row of buttons in a vertical layout, with factories that build a
 * list menu or a text message as the content. Buttons are appended to the row in call order and
 * get fixed platform ids, so callers can find them with findViewById.
 */
package com.melvodor.libnakamap.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A dialog with a content view above its buttons. The positive button has the id
 * android.R.id.button1, the negative one button2, a menu's list android.R.id.list and an edit
 * content android.R.id.edit.
 */
public class CustomDialog extends Dialog {
	private final LinearLayout buttons;

	public CustomDialog(final Context context, final View content) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(content);
		buttons = new LinearLayout(context);
		root.addView(buttons);
		setContentView(root);
	}

	public static CustomDialog createMenuDialog(final Context context, final List<String> titles,
			final AdapterView.OnItemClickListener listener) {
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		// The listener's position argument is the index into titles, since the adapter shows them
		// in list order.
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(listener);
		return new CustomDialog(context, list);
	}

	public static CustomDialog createMessageDialog(final Context context, final String message) {
		TextView text = new TextView(context);
		text.setText(message);
		return new CustomDialog(context, text);
	}

	public final void setDialogTitle(final String title) {
		setTitle(title);
	}

	public final void setNegativeButton(final String text, final View.OnClickListener listener) {
		addButton(android.R.id.button2, text, listener);
	}

	public final void setPositiveButton(final String text, final View.OnClickListener listener) {
		addButton(android.R.id.button1, text, listener);
	}

	/**
	 * Each call appends a new button, so calling the same setter twice leaves two buttons with the
	 * same id. Only the listener decides what a click does; nothing here dismisses the dialog.
	 */
	private void addButton(final int id, final String text, final View.OnClickListener listener) {
		Button button = new Button(getContext());
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(listener);
		buttons.addView(button);
	}

	public static class EditTextContent extends EditText {

		public EditTextContent(final Context context, final String hint) {
			super(context);
			// The fixed id lets the dialog's owner find the typed text after the dialog is shown.
			setId(android.R.id.edit);
			setHint(hint);
		}
	}
}
