/*
 * Handles a user-images fetch: it saves the returned images to LocalDatastore first, then posts a
 * UserImagesTask built from this callback and the response to the UI thread.
 */
package com.melvodor.libnakamap.activity.profile;

import android.content.Context;

import com.melvodor.nakamap.sdk.ApiClient;
import com.melvodor.nakamap.sdk.ApiResponse;
import com.melvodor.nakamap.sdk.LocalDatastore;
import com.melvodor.nakamap.sdk.UserImagesTask;

public final class UserImagesCallback extends ApiClient.ApiCallback {
	public final ProfileActivity activity;
	/**
	 * Holds the EXTRA_GROUP_UID_TO_ADD value, which is null unless the screen was opened from the
	 * contact list.
	 */
	public final String groupUid;

	public UserImagesCallback(final ProfileActivity activity, Context context, String groupUid) {
		super(context);
		this.activity = activity;
		this.groupUid = groupUid;
	}

	@Override
	public final void onResponse(final Object response) {
		ApiResponse.UserImagesResponse res = (ApiResponse.UserImagesResponse) response;
		LocalDatastore.saveUserImages(res.images);
		this.runOnUiThread(new UserImagesTask(this, res));
	}

}
