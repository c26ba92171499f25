/*
 * Shows the profile's trash menu. Its entries depend on the viewer's kick right and the shown
 * user's contact state, and a TrashMenuListener handles the choice.
 */
package com.melvodor.libnakamap.activity.profile;

import android.view.View;

import com.melvodor.libnakamap.components.CustomDialog;
import com.melvodor.nakamap.sdk.EventTracker;
import com.melvodor.nakamap.sdk.ResourceUtils;
import com.melvodor.nakamap.sdk.TrashMenuListener;
import com.melvodor.nakamap.sdk.UserValue;

import java.util.ArrayList;
import java.util.List;

public final class TrashButtonListener implements View.OnClickListener {
	public CustomDialog dialog;
	final UserValue user;
	public final ProfileActivity.ProfileFragment fragment;

	public TrashButtonListener(final ProfileActivity.ProfileFragment fragment, final UserValue user) {
		this.fragment = fragment;
		this.user = user;
	}

	@Override
	public final void onClick(View v) {
		EventTracker.send("BUTTON-TRASH");
		List<String> titles = new ArrayList<String>();
		String string_remove_member =
				fragment.getActivity().getString(ResourceUtils.getId("string", "nakamap_remove_member"));
		String string_blockuser =
				fragment.getActivity().getString(ResourceUtils.getId("string", "nakamap_block_do_block"));
		String string_remove_from =
				fragment.getActivity().getString(ResourceUtils.getId("string", "nakamap_remove_from"));
		String string_accuse = fragment.getActivity().getString(ResourceUtils.getId("string", "nakamap_accuse"));

		// The order is fixed: remove-member only with ARGS_CAN_KICK, then block and accuse always,
		// then remove-from only when contactId is not -1. For example, no kick right and contactId
		// -1 gives [block, accuse].
		if (fragment.getArguments().getBoolean("ARGS_CAN_KICK")) {
			titles.add(string_remove_member);
		}

		titles.add(string_blockuser);
		titles.add(string_accuse);
		if (user.contactId != -1L) {
			titles.add(string_remove_from);
		}
		// TrashMenuListener gets the built list and each label separately, together with this
		// listener; the dialog is kept in a public field.
		dialog =
				CustomDialog.createMenuDialog(fragment.getActivity(), titles,
						new TrashMenuListener(this, titles, string_remove_member, string_blockuser,
								string_remove_from, string_accuse));
		dialog.show();
	}
}
