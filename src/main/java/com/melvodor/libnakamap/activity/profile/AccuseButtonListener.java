/*
 * Sends a report against a user when OK is pressed in the reason dialog that
 * ProfileFragment.reportUser builds.
 */
package com.melvodor.libnakamap.activity.profile;

import android.app.Activity;
import android.view.View;

import com.melvodor.libnakamap.components.CustomDialog;
import com.melvodor.nakamap.sdk.AccuseCallback;
import com.melvodor.nakamap.sdk.ApiClient;
import com.melvodor.nakamap.sdk.LoadingDialog;
import com.melvodor.nakamap.sdk.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public final class AccuseButtonListener implements View.OnClickListener {
	final Activity activity;
	final String token;
	final String userUid;
	final CustomDialog.EditTextContent content;
	final CustomDialog dialog;
	final ProfileActivity.ProfileFragment fragment;

	public AccuseButtonListener(final ProfileActivity.ProfileFragment fragment, final CustomDialog dialog, final Activity activity,
			final String token, final String userUid, final CustomDialog.EditTextContent content) {
		this.fragment = fragment;
		this.dialog = dialog;
		this.activity = activity;
		this.token = token;
		this.userUid = userUid;
		this.content = content;
	}

	@Override
	public final void onClick(View v) {
		// The input dialog is closed before the loading dialog opens, so only one dialog is on
		// screen while the request runs.
		dialog.dismiss();

		LoadingDialog mProgressDialog = new LoadingDialog(activity);
		mProgressDialog.setMessage(activity.getString(ResourceUtils.getId("string", "nakamap_loading_loading")));
		mProgressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("user", userUid);
		// The reason is the dialog's text as typed; an empty field still sends an empty "reason".
		params.put("reason", content.getText().toString());

		// AccuseCallback receives this listener and the activity, and the loading dialog through
		// setProgress, to finish the request.
		AccuseCallback callback = new AccuseCallback(this, activity);
		callback.setProgress(mProgressDialog);
		ApiClient.accuseUser(params, callback);
	}
}
