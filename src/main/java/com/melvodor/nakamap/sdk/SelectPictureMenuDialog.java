/*
 * A dialog fragment that lists picture sources. newInstance packs a title and two visibility flags
 * into the arguments, and onCreateView builds the rows from them. A tap on a row closes the dialog
 * and broadcasts that row's view id, so whoever opened the dialog learns the choice without
 * holding a reference to it.
 */
package com.melvodor.nakamap.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvodor.libnakamap.utils.NakamapBroadcastManager;

/**
 * Asks where a new picture comes from. The chosen item's id goes out as EXTRA_TYPE of an
 * ACTION_SELECTED broadcast.
 */
public final class SelectPictureMenuDialog extends DialogFragment implements View.OnClickListener {
	public static final String ACTION_SELECTED = "com.melvodor.nakamap.sdk.SelectPictureMenuDialog.ACTION_SELECTED";

	public static SelectPictureMenuDialog newInstance(final int titleResId, final boolean showPhotoBag,
			final boolean showDetach) {
		SelectPictureMenuDialog dialog = new SelectPictureMenuDialog();
		Bundle args = new Bundle();
		// The values go into arguments rather than fields, so they survive the system recreating
		// the fragment.
		args.putInt("title", titleResId);
		// These keys equal row names in onCreateView's loop, and that is how each flag finds its
		// row.
		args.putBoolean("photo_bag", showPhotoBag);
		args.putBoolean("detach_photo", showDetach);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title argument must be a string resource id, because setTitle(int) resolves it as
		// one.
		getDialog().setTitle(getArguments().getInt("title"));
		View view = inflater.inflate(ResourceUtils.getId("layout", "nakamap_select_picture_menu"), container, false);
		// Each name gives a view id of the form nakamap_select_picture_menu_<name>, looked up by
		// name. Every row must exist in the layout, or setOnClickListener fails on null.
		for (String item : new String[] { "take_photo", "select_photo", "photo_bag", "detach_photo" }) {
			View itemView = view.findViewById(ResourceUtils.getId("id", "nakamap_select_picture_menu_" + item));
			itemView.setOnClickListener(this);
			// Only a row whose flag is false is hidden. take_photo and select_photo have no
			// argument key, so they always show.
			if (getArguments().containsKey(item) && !getArguments().getBoolean(item)) {
				itemView.setVisibility(View.GONE);
			}
		}
		return view;
	}

	@Override
	public final void onClick(View v) {
		// The dialog is dismissed first, then EXTRA_TYPE carries the tapped row's resource id, so
		// receivers compare it with ResourceUtils.getId("id", ...) of a row name.
		dismiss();
		NakamapBroadcastManager.getInstance(getActivity().getApplicationContext())
				.sendBroadcast(new Intent(ACTION_SELECTED).putExtra("EXTRA_TYPE", v.getId()));
	}
}
