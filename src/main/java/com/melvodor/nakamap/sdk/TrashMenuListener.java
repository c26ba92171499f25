/*
 * Handles a tap in the trash dialog's list. It closes the dialog held by TrashButtonListener and
 * reads the token and user uid from the ProfileFragment's arguments. It then calls one
 * ProfileFragment action, chosen by comparing the tapped title with the four titles given at
 * construction.
 */
package com.melvodor.nakamap.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.melvodor.libnakamap.activity.profile.ProfileActivity.ProfileFragment;
import com.melvodor.libnakamap.activity.profile.TrashButtonListener;

import java.util.List;

/**
 * Item listener of the trash menu. The menu holds two to four entries, so the clicked title,
 * not its position, picks the action.
 */
public final class TrashMenuListener implements AdapterView.OnItemClickListener {
	/**
	 * Supplies both the dialog to close and the fragment whose arguments and activity every action
	 * receives.
	 */
	private final TrashButtonListener listener;
	/**
	 * Must hold the titles in the adapter's order, since the clicked position indexes this list.
	 */
	private final List<String> titles;
	/**
	 * The four action titles. Each is compared with equals, so it must match the shown text
	 * exactly.
	 */
	private final String removeMember;
	private final String block;
	private final String removeFrom;
	private final String accuse;

	public TrashMenuListener(final TrashButtonListener listener, final List<String> titles, final String removeMember,
			final String block, final String removeFrom, final String accuse) {
		this.listener = listener;
		this.titles = titles;
		this.removeMember = removeMember;
		this.block = block;
		this.removeFrom = removeFrom;
		this.accuse = accuse;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The menu closes first, whatever follows, even when the tapped title matches no action.
		listener.dialog.dismiss();
		String title = titles.get(position);
		ProfileFragment fragment = listener.fragment;
		Activity activity = fragment.getActivity();
		Bundle args = fragment.getArguments();
		// Both values are read for every branch. A missing key yields null, which is passed on as
		// is.
		String token = args.getString("ARGS_TOKEN");
		String userUid = args.getString("ARGS_USER_UID");
		// Branches are tried in the order removeMember, block, accuse, removeFrom, so if two given
		// titles are equal the earlier branch wins. A title that matches none does nothing beyond
		// the dismiss.
		if (title.equals(removeMember)) {
			// Only this branch needs ARGS_GROUP_UID, the group the member is removed from.
			ProfileFragment.confirmRemoveMember(fragment, activity, token, args.getString("ARGS_GROUP_UID"), userUid);
		} else if (title.equals(block)) {
			ProfileFragment.blockUser(activity, token, userUid);
		} else if (title.equals(accuse)) {
			ProfileFragment.reportUser(fragment, activity, token, userUid);
		} else if (title.equals(removeFrom)) {
			ProfileFragment.confirmRemoveUsers(fragment, activity, token, userUid);
		}
	}
}
