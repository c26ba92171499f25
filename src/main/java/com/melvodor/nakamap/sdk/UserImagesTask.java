/*
 * Carries a UserImagesResponse to the UI thread. run finds the ProfileCover in the callback's
 * activity by resource name and hands it the response's cover and icon.
 */
package com.melvodor.nakamap.sdk;

import com.melvodor.libnakamap.activity.profile.UserImagesCallback;
import com.melvodor.libnakamap.components.ProfileCover;

/**
 * Shows reloaded images on the profile cover; runs on the UI thread.
 */
public final class UserImagesTask implements Runnable {
	private final UserImagesCallback callback;
	private final ApiResponse.UserImagesResponse response;

	public UserImagesTask(final UserImagesCallback callback, final ApiResponse.UserImagesResponse response) {
		this.callback = callback;
		this.response = response;
	}

	@Override
	public final void run() {
		// The cover view is looked up on every run instead of being kept, so the task holds no
		// view between creation and run.
		ProfileCover cover = (ProfileCover) callback.activity
				.findViewById(ResourceUtils.getId("id", "nakamap_profile_profile_fragment_profile_cover"));
		cover.setCoverImage(response.images.cover);
		cover.setIconImage(response.images.icon);
	}
}
