/*
 * Shows one user's profile screen, opened through PathRouter with a Bundle of "EXTRA_" keys built
 * by the static start methods. onCreate copies those extras into ProfileFragment arguments.
 * onResume fetches the profile again each time, and ProfileLoadCallback then fills the add-friend
 * row, the cover and the public groups list. On the owner's own profile, the static editButton is
 * switched by the fragment between edit, unchanged and save states. Cover and icon changes pass
 * from LocalDatastore "PROFILE" values through pictureReceiver and the camera or picker to
 * onActivityResult, which uploads the resized file.
 */
package com.melvodor.libnakamap.activity.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvodor.libnakamap.components.ActionBar;
import com.melvodor.libnakamap.components.AdComponent;
import com.melvodor.libnakamap.components.CustomDialog;
import com.melvodor.libnakamap.components.CustomTextView;
import com.melvodor.libnakamap.components.FramedImageLoader;
import com.melvodor.libnakamap.components.ListRow;
import com.melvodor.libnakamap.components.ProfileCover;
import com.melvodor.libnakamap.components.UIEditText;
import com.melvodor.libnakamap.utils.NakamapBroadcastManager;
import com.melvodor.libnakamap.value.GroupDetailValue;
import com.melvodor.libnakamap.value.GroupPermissionValue;
import com.melvodor.nakamap.sdk.AccountStore;
import com.melvodor.nakamap.sdk.ApiClient;
import com.melvodor.nakamap.sdk.ApiResponse;
import com.melvodor.nakamap.sdk.EventTracker;
import com.melvodor.nakamap.sdk.GroupValueConverter;
import com.melvodor.nakamap.sdk.ImageUtils;
import com.melvodor.nakamap.sdk.LifecycleHelper;
import com.melvodor.nakamap.sdk.LoadingDialog;
import com.melvodor.nakamap.sdk.LocalDatastore;
import com.melvodor.nakamap.sdk.PathRouter;
import com.melvodor.nakamap.sdk.ResourceUtils;
import com.melvodor.nakamap.sdk.SelectPictureMenuDialog;
import com.melvodor.nakamap.sdk.TextDecorator;
import com.melvodor.nakamap.sdk.TextLinkListeners;
import com.melvodor.nakamap.sdk.TimeUtils;
import com.melvodor.nakamap.sdk.UserGroupsValue;
import com.melvodor.nakamap.sdk.UserSummaryValue;
import com.melvodor.nakamap.sdk.UserValue;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileActivity extends FragmentActivity {

	/**
	 * Started at the end of onCreate and stopped in both finish and onDestroy.
	 */
	private final LifecycleHelper lifecycleHelper = new LifecycleHelper(this);

	private ActionBar actionBar;

	/**
	 * Static and shared by every ProfileActivity. It is set by the startProfile overloads and
	 * startProfileFromContactList but not by the other start methods, and it is read by the
	 * start-chat button to add the viewed user as a contact. A value from an earlier profile stays
	 * until something replaces it.
	 */
	public static UserSummaryValue currentUser;

	/**
	 * Static, and assigned only when onCreate sees EXTRA_IS_ME. On other profiles it keeps
	 * whatever button an earlier own-profile screen created, or null if none did. Fragment methods
	 * set its icon, state and click listener directly.
	 */
	public static ActionBar.Button editButton;

	/**
	 * EXTRA_IS_ME is true when the user is in AccountStore's own-user list. EXTRA_IS_ONLINE is
	 * true whenever lat is a number, so a NaN latitude marks the user offline. The user is also
	 * stored in currentUser before routing.
	 */
	public static void startProfile(UserValue loginUser, UserValue user) {
		Bundle extras = new Bundle();
		extras.putString("path", "/profile");
		extras.putString("EXTRA_TOKEN", loginUser.token);
		extras.putBoolean("EXTRA_IS_ME", AccountStore.getOwnUsers().contains(user));
		extras.putBoolean("EXTRA_IS_ONLINE", !Float.isNaN(user.lat));
		extras.putFloat("EXTRA_LNG", user.lng);
		extras.putFloat("EXTRA_LAT", user.lat);
		extras.putString("EXTRA_USER_DESCRIPTION", user.description);
		extras.putString("EXTRA_USER_NAME", user.name);
		extras.putString("EXTRA_USER_UID", user.uid);
		extras.putLong("EXTRA_UPDATED_AT", user.updatedAt);
		extras.putBoolean("EXTRA_FROM_MENU", false);

		ProfileFragment.setCurrentUser(user);
		PathRouter.open(extras);
	}

	/**
	 * A UserSummaryValue has no position or timestamp, so online is forced to false and updatedAt
	 * to 0. EXTRA_LNG and EXTRA_LAT are left out, and onCreate falls back to Float.NaN for both.
	 */
	public static void startProfile(UserValue loginUser, UserSummaryValue user) {
		Bundle extras = new Bundle();
		extras.putString("path", "/profile");
		extras.putString("EXTRA_TOKEN", loginUser.token);
		extras.putBoolean("EXTRA_IS_ME", AccountStore.getOwnUsers().contains(user));
		extras.putBoolean("EXTRA_IS_ONLINE", false);
		extras.putString("EXTRA_USER_DESCRIPTION", user.description);
		extras.putString("EXTRA_USER_NAME", user.name);
		extras.putString("EXTRA_USER_UID", user.uid);
		extras.putLong("EXTRA_UPDATED_AT", 0l);
		extras.putBoolean("EXTRA_FROM_MENU", false);

		ProfileFragment.setCurrentUser(user);
		PathRouter.open(extras);
	}

	/**
	 * Same extras as startProfile(UserValue, UserValue), except that EXTRA_FROM_MENU is true and
	 * currentUser is left unchanged.
	 */
	public static void startProfileFromMenu(UserValue loginUser, UserValue user) {
		Bundle extras = new Bundle();
		extras.putString("path", "/profile");
		extras.putString("EXTRA_TOKEN", loginUser.token);
		extras.putBoolean("EXTRA_IS_ME", AccountStore.getOwnUsers().contains(user));
		extras.putBoolean("EXTRA_IS_ONLINE", !Float.isNaN(user.lat));
		extras.putFloat("EXTRA_LNG", user.lng);
		extras.putFloat("EXTRA_LAT", user.lat);
		extras.putString("EXTRA_USER_DESCRIPTION", user.description);
		extras.putString("EXTRA_USER_NAME", user.name);
		extras.putString("EXTRA_USER_UID", user.uid);
		extras.putLong("EXTRA_UPDATED_AT", user.updatedAt);
		extras.putBoolean("EXTRA_FROM_MENU", true);

		PathRouter.open(extras);
	}

	/**
	 * Adds the group uid and the login user's kick right for that group, looked up in
	 * LocalDatastore. A null permission gives EXTRA_CAN_KICK false, which leaves remove-member out
	 * of the trash menu. currentUser is left unchanged.
	 */
	public static void startProfileFromChatGroup(UserValue loginUser, UserValue user, String groupUid) {
		Bundle extras = new Bundle();
		extras.putString("path", "/profile");
		extras.putString("EXTRA_TOKEN", loginUser.token);
		extras.putBoolean("EXTRA_IS_ME", AccountStore.getOwnUsers().contains(user));
		extras.putBoolean("EXTRA_IS_ONLINE", !Float.isNaN(user.lat));
		extras.putFloat("EXTRA_LNG", user.lng);
		extras.putFloat("EXTRA_LAT", user.lat);
		extras.putString("EXTRA_USER_DESCRIPTION", user.description);
		extras.putString("EXTRA_USER_NAME", user.name);
		extras.putString("EXTRA_USER_UID", user.uid);
		extras.putLong("EXTRA_UPDATED_AT", user.updatedAt);
		extras.putString("EXTRA_GROUP_UID", groupUid);
		extras.putBoolean("EXTRA_FROM_MENU", false);

		GroupPermissionValue permission = LocalDatastore.getGroup(groupUid, loginUser.uid).permission;
		extras.putBoolean("EXTRA_CAN_KICK", permission != null ? permission.canKick : false);

		PathRouter.open(extras);
	}
	/**
	 * Puts the group under EXTRA_GROUP_UID_TO_ADD, not EXTRA_GROUP_UID, so onResume sends no group
	 * parameter. ProfileLoadCallback uses the key to show the add-friend row, and getUserImages
	 * hands it to UserImagesCallback. currentUser is set here.
	 */
	public final static void startProfileFromContactList(UserValue loginUser, UserValue user, String groupUid) {
		Bundle extras = new Bundle();
		extras.putString("path", "/profile");
		extras.putString("EXTRA_TOKEN", loginUser.token);
		extras.putBoolean("EXTRA_IS_ME", AccountStore.getOwnUsers().contains(user));
		extras.putBoolean("EXTRA_IS_ONLINE", !Float.isNaN(user.lat));
		extras.putFloat("EXTRA_LNG", user.lng);
		extras.putFloat("EXTRA_LAT", user.lat);
		extras.putString("EXTRA_USER_DESCRIPTION", user.description);
		extras.putString("EXTRA_USER_NAME", user.name);
		extras.putString("EXTRA_USER_UID", user.uid);
		extras.putLong("EXTRA_UPDATED_AT", user.updatedAt);
		extras.putBoolean("EXTRA_FROM_MENU", false);

		ProfileFragment.setCurrentUser(user);
		extras.putString("EXTRA_GROUP_UID_TO_ADD", groupUid);
		PathRouter.open(extras);
	}

	/**
	 * Builds the same bundle as startProfileFromChatGroup, including the kick-right lookup.
	 */
	public static void startProfile(UserValue loginUser, UserValue user, String groupUid) {
		Bundle extras = new Bundle();
		extras.putString("path", "/profile");
		extras.putString("EXTRA_TOKEN", loginUser.token);
		extras.putBoolean("EXTRA_IS_ME", AccountStore.getOwnUsers().contains(user));
		extras.putBoolean("EXTRA_IS_ONLINE", !Float.isNaN(user.lat));
		extras.putFloat("EXTRA_LNG", user.lng);
		extras.putFloat("EXTRA_LAT", user.lat);
		extras.putString("EXTRA_USER_DESCRIPTION", user.description);
		extras.putString("EXTRA_USER_NAME", user.name);
		extras.putString("EXTRA_USER_UID", user.uid);
		extras.putLong("EXTRA_UPDATED_AT", user.updatedAt);
		extras.putString("EXTRA_GROUP_UID", groupUid);
		extras.putBoolean("EXTRA_FROM_MENU", false);

		GroupPermissionValue permission = LocalDatastore.getGroup(groupUid, loginUser.uid).permission;
		extras.putBoolean("EXTRA_CAN_KICK", permission != null ? permission.canKick : false);

		PathRouter.open(extras);
	}

	/**
	 * Uses the login user's token from AccountStore rather than the EXTRA_TOKEN extra. A null uid
	 * does nothing. Called by the cover and icon upload callbacks once their upload completes.
	 */
	public void getUserImages(String userUid) {
		if (userUid != null) {
			// Read from the activity's own intent when called; it is null unless the screen was
			// opened from the contact list.
			String groupUidToAdd = getIntent().getExtras().getString("EXTRA_GROUP_UID_TO_ADD");
			UserValue loginUser = AccountStore.getCurrentUser();
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", loginUser.token);
			params.put("uid", userUid);
			ApiClient.getUserImages(params, new UserImagesCallback(this, this, groupUidToAdd));
		}
	}

	/**
	 * Handles the profile fetch started in onResume. Its currentUser field holds the login user
	 * from AccountStore, not the enclosing activity's static viewed-user field of the same name.
	 */
	public static final class ProfileLoadCallback extends ApiClient.ApiCallback {
		public final ProfileActivity activity;
		public LoadingDialog progressDialog;
		public UserValue currentUser;

		public ProfileLoadCallback(ProfileActivity activity) {
			super(activity);
			this.activity = activity;
		}

		/**
		 * Keeps the dialog for dismissal in onResponse and also hands it to the base ApiCallback
		 * through setProgress.
		 */
		public final void attachProgress(LoadingDialog dialog) {
			this.progressDialog = dialog;
			setProgress(dialog);
		}

		@Override
		public final void onError(int code, String message) {
			// The base class handles the error code first; after that the screen is closed on the
			// UI thread, since there is no profile to show.
			super.onError(code, message);
			this.activity.runOnUiThread(new Runnable() {

				@Override
				public final void run() {
					activity.finish();
				}
			});
		}

		@Override
		public final void onError(Throwable t) {
			// Same handling for a thrown failure: super.onError runs first, then finish is posted
			// to the UI thread.
			super.onError(t);
			this.activity.runOnUiThread(new Runnable() {

				@Override
				public final void run() {
					activity.finish();
				}
			});
		}

		@Override
		public final void onResponse(final Object response) {
			final ApiResponse.UserProfileResponse res = (ApiResponse.UserProfileResponse) response;
			// Read before posting so the runnable can capture it as a final local.
			final String groupUidToAdd = activity.getIntent().getExtras().getString("EXTRA_GROUP_UID_TO_ADD");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					ListRow row = (ListRow) activity
							.findViewById(ResourceUtils.getId("id", "nakamap_profile_profile_activity_add_friend"));
					List<UserValue> contactList = AccountStore.getOwnUsers();
					// Checked only when the login user can add friends. A pending group uid always
					// shows the row. Otherwise a user missing from the own-user list shows it when
					// contactId is -1 and hides it for any other contactId. For example,
					// canAddFriends true, no group and contactId 42 gives GONE. If the user is in
					// the list, or canAddFriends is false, the row keeps its layout visibility.
					if (currentUser.canAddFriends) {
						if (!TextUtils.isEmpty(groupUidToAdd)) {
							row.setVisibility(View.VISIBLE);
						} else if (!contactList.contains(res.userGroups.user)) {
							if (res.userGroups.user.contactId == -1L) {
								row.setVisibility(View.VISIBLE);
							} else {
								row.setVisibility(View.GONE);
							}
						}
					}

					// findFragmentById can return null, and then neither the cover nor the groups
					// list is drawn for this response.
					ProfileFragment profileFragment = (ProfileFragment) activity.getSupportFragmentManager()
							.findFragmentById(ResourceUtils.getId("id", "nakamap_fragment"));
					if (profileFragment != null) {
						profileFragment.showPublicGroups(res.userGroups);
					}
				}
			});
		}
	}
	
	/**
	 * Refreshes the user images after a cover upload. userUid holds the user uid that
	 * onActivityResult read from LocalDatastore "USER_UID".
	 */
	public static final class CoverUpdateCallback extends ApiClient.ApiCallback {
		
		public LoadingDialog progressDialog;
		public String userUid;
		public final ProfileActivity activity;

		CoverUpdateCallback(ProfileActivity activity) {
			super(activity);
			this.activity = activity;
		}

		public final void attachProgress(LoadingDialog dialog) {
			this.progressDialog = dialog;
			setProgress(dialog);
		}

		/**
		 * The response object is not read. Both the dismissal and the image refetch run on the UI
		 * thread.
		 */
		@Override
		public final void onResponse(final Object response) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					activity.getUserImages(userUid);
				}
			});

		}

	}
	
	/**
	 * After an icon upload, it writes the new icon into the stored user and broadcasts
	 * "profile_updated" before posting to the UI. Receivers therefore see the saved value.
	 * userUid holds the user uid from LocalDatastore "USER_UID".
	 */
	public static final class IconUpdateCallback extends ApiClient.ApiCallback {
		public LoadingDialog progressDialog;
		public final ProfileActivity activity;
		public String userUid;

		IconUpdateCallback(ProfileActivity activity) {
			super(activity);
			this.activity = activity;
		}

		public final void attachProgress(LoadingDialog dialog) {
			this.progressDialog = dialog;
			setProgress(dialog);
		}

		@Override
		public final void onResponse(Object response) {
			final ApiResponse.IconResponse newUserImage = (ApiResponse.IconResponse) response;
			// The builder starts from the stored user, so every field other than icon keeps its
			// saved value.
			UserValue.Builder userBuilder = new UserValue.Builder(AccountStore.getUser(userUid));
			userBuilder.icon = newUserImage.icon;
			AccountStore.saveUser(userBuilder.build());
			NakamapBroadcastManager.getInstance(activity)
					.sendBroadcast(new Intent("profile_updated"));
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					activity.getUserImages(userUid);
				}
			});

		}
	}

	/**
	 * Reads every extra once and passes them to the fragment. A missing boolean or long defaults
	 * to false or 0, and a missing float to NaN.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtils.getId("layout", "nakamap_profile_profile_activity"));


		Bundle extras = getIntent().getExtras();
		String loginUserToken = extras.getString("EXTRA_TOKEN");
		String uid = extras.getString("EXTRA_USER_UID");
		String userName = extras.getString("EXTRA_USER_NAME");
		String description = extras.getString("EXTRA_USER_DESCRIPTION");
		boolean isMe = extras.containsKey("EXTRA_IS_ME") ? extras.getBoolean("EXTRA_IS_ME") : false;
		boolean isOnline = extras.containsKey("EXTRA_IS_ONLINE") ? extras.getBoolean("EXTRA_IS_ONLINE") : false;
		long updatedAt = extras.containsKey("EXTRA_UPDATED_AT") ? extras.getLong("EXTRA_UPDATED_AT") : 0l;
		String groupUid = extras.containsKey("EXTRA_GROUP_UID") ? extras.getString("EXTRA_GROUP_UID") : null;
		boolean fromMenu = extras.getBoolean("EXTRA_FROM_MENU", false);
		boolean canKick = extras.getBoolean("EXTRA_CAN_KICK", false);

		// NaN is the default because the UserSummaryValue start path writes no position.
		float lng = extras.getFloat("EXTRA_LNG", Float.NaN);
		float lat = extras.getFloat("EXTRA_LAT", Float.NaN);

		String groupUidToAdd = extras.getString("EXTRA_GROUP_UID_TO_ADD");

		actionBar = (ActionBar) findViewById(ResourceUtils.getId("id", "nakamap_action_bar"));

		((ActionBar.BackableContent) actionBar.getContent()).setOnBackButtonClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Only the owner's profile gets the edit button. Its first listener toggles edit mode;
		// later enableSave, saveProfile and setupEditButton replace that listener.
		if (isMe) {
			editButton = new ActionBar.Button(this);
			editButton.setIconImage(ResourceUtils.getId("drawable", "nakamap_action_bar_button_edit_selector_01"));
			editButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					EventTracker.send("BUTTON-EDIT_PROFILE");
					((ProfileFragment) getSupportFragmentManager().findFragmentById(ResourceUtils.getId("id", "nakamap_fragment")))
							.toggleEditMode();
				}
			});
			actionBar.addActionButton(editButton);
		}

		// replace() puts a fresh fragment, built from the current extras, into the container, in
		// place of any fragment already there.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		ProfileFragment profileFragment = ProfileFragment.newInstance(loginUserToken, uid, userName, description,
				isMe, isOnline, lng, lat, updatedAt,
				groupUid, canKick);
		transaction.replace(ResourceUtils.getId("id", "nakamap_fragment"), profileFragment);
		transaction.commit();

		lifecycleHelper.start();

		AdComponent adComponent = (AdComponent) findViewById(ResourceUtils.getId("id", "nakamap_ad"));
		// The ad loads for this page id on each create.
		adComponent.setPageId("android_sdk_profile");
		adComponent.loadAd();

	}

	@Override
	protected void onResume() {
		// Runs on every resume, so returning from the picker, settings or a chat refetches the
		// profile and redraws the add-friend row and group list.
		super.onResume();
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		LoadingDialog mProgressDialog = new LoadingDialog(this);
		mProgressDialog.setMessage(getString(ResourceUtils.getId("string", "nakamap_loading_loading")));
		mProgressDialog.show();

		String token = intent.getStringExtra("EXTRA_TOKEN");
		String uidToLoad = intent.getStringExtra("EXTRA_USER_UID");
		String groupUid = intent.getStringExtra("EXTRA_GROUP_UID");

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("uid", uidToLoad);
		// The group parameter is sent only when EXTRA_GROUP_UID is non-empty.
		if (!TextUtils.isEmpty(groupUid)) {
			params.put("group", groupUid);
		}

		ProfileLoadCallback callback = new ProfileLoadCallback(this);
		callback.currentUser = AccountStore.getCurrentUser();
		callback.attachProgress(mProgressDialog);
		ApiClient.getUserProfile(params, callback);

		// Registration here is paired with unregisterReceiver in onPause, so picture choices are
		// handled only while this screen is resumed.
		NakamapBroadcastManager.getInstance(getApplicationContext()).registerReceiver(pictureReceiver,
				new IntentFilter(SelectPictureMenuDialog.ACTION_SELECTED));
	}

	@Override
	protected void onPause() {
		super.onPause();
		NakamapBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(pictureReceiver);
	}

	@Override
	protected void onDestroy() {
		lifecycleHelper.stop();
		super.onDestroy();
	}

	/**
	 * Stops the helper as soon as finish runs, ahead of the stop in onDestroy.
	 */
	@Override
	public void finish() {
		super.finish();
		lifecycleHelper.stop();
	}

	/**
	 * Builds the profile view from its arguments bundle. editing tracks edit mode: onResume resets
	 * it to false and toggleEditMode flips it. The static helpers act directly on
	 * ProfileActivity.editButton.
	 */
	public static final class ProfileFragment extends Fragment {
		private boolean editing = false;

		/**
		 * Copies the activity extras under "ARGS_" keys. EXTRA_FROM_MENU and
		 * EXTRA_GROUP_UID_TO_ADD are not copied, so code that needs the latter reads the activity
		 * intent.
		 */
		public static final ProfileFragment newInstance(String loginUserToken, String uid, String userName,
				String description,
				boolean isMe,
				boolean isOnline, float lng, float lat, long updatedAt, String groupUid, boolean canKick) {
			ProfileFragment fragment = new ProfileFragment();
			Bundle arg = new Bundle();
			arg.putString("ARGS_TOKEN", loginUserToken);
			arg.putString("ARGS_USER_UID", uid);
			arg.putString("ARGS_USER_NAME", userName);
			arg.putString("ARGS_USER_DESCRIPTION", description);
			arg.putBoolean("ARGS_IS_ME", isMe);
			arg.putBoolean("ARGS_IS_ONLINE", isOnline);
			arg.putFloat("ARGS_LNG", lng);
			arg.putFloat("ARGS_LAT", lat);
			arg.putLong("ARGS_UPDATED_AT", updatedAt);
			arg.putString("ARGS_GROUP_UID", groupUid);
			arg.putBoolean("ARGS_CAN_KICK", canKick);
			fragment.setArguments(arg);
			return fragment;
		}

		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Wires views once per view creation; fetched data arrives later through
			// showPublicGroups and showCover.
			View root = inflater.inflate(ResourceUtils.getId("layout", "nakamap_profile_profile_fragment"), container, false);

			ProfileCover profileCover = (ProfileCover) root
					.findViewById(ResourceUtils.getId("id", "nakamap_profile_profile_fragment_profile_cover"));
			profileCover.setContentLayout(ResourceUtils.getId("layout", "nakamap_profile_profile_cover_content"));

			View content = profileCover.getContentView();
			final Bundle args = getArguments();

			View coverImageContainer = profileCover.findViewById(ResourceUtils.getId("id", "nakamap_profile_container_image_area"));
			// The cover tap is wired only on the owner's profile; other profiles clear the
			// listener.
			if (!args.getBoolean("ARGS_IS_ME")) {
				coverImageContainer.setOnClickListener(null);
			} else {
				coverImageContainer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						EventTracker.send("BUTTON-CHANGE_COVER");
						// Picture type 0 (cover), the token and the user uid are written to
						// LocalDatastore before the menu opens. onActivityResult reads them back
						// after the camera or picker returns, since nothing else carries them
						// there.
						LocalDatastore.putValue("PROFILE", "PICTURE_TYPE",
								Integer.valueOf(0));
						LocalDatastore.putValue("PROFILE", "TOKEN", args.getString("ARGS_TOKEN"));
						LocalDatastore.putValue("PROFILE", "USER_UID", args.getString("ARGS_USER_UID"));
						SelectPictureMenuDialog.newInstance(ResourceUtils.getId("string", "nakamap_update_cover"),
								false, false)
								.show(getFragmentManager(), SelectPictureMenuDialog.class.getCanonicalName());
					}
				});
			}

			View iconChangeButton = profileCover.getIconChangeButton();
			// The icon tap follows the same rule as the cover tap: wired for the owner, cleared
			// for everyone else.
			if (!args.getBoolean("ARGS_IS_ME")) {
				iconChangeButton.setOnClickListener(null);
			} else {
				iconChangeButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						EventTracker.send("BUTTON-CHANGE_ICON");
						// Same hand-off as the cover tap, but type 1 makes onActivityResult post
						// an icon instead.
						LocalDatastore.putValue("PROFILE", "PICTURE_TYPE",
								Integer.valueOf(1));
						LocalDatastore.putValue("PROFILE", "TOKEN", args.getString("ARGS_TOKEN"));
						LocalDatastore.putValue("PROFILE", "USER_UID", args.getString("ARGS_USER_UID"));
						SelectPictureMenuDialog.newInstance(ResourceUtils.getId("string", "nakamap_update_icon"),
								false, false)
								.show(getFragmentManager(), SelectPictureMenuDialog.class.getCanonicalName());
					}
				});
			}

			final EditText name = (EditText) profileCover
					.findViewById(ResourceUtils.getId("id", "nakamap_profile_profile_cover_content_name"));
			final UIEditText nameEdit = (UIEditText) profileCover
					.findViewById(ResourceUtils.getId("id", "nakamap_profile_profile_cover_content_name_edit"));
			final TextView description = (TextView) profileCover.findViewById(ResourceUtils.getId("id",
					"nakamap_profile_profile_cover_content_description"));
			final UIEditText descriptionEdit = (UIEditText) profileCover.findViewById(ResourceUtils.getId("id",
					"nakamap_profile_profile_cover_content_description_edit"));
			final TextView publicGroupsTitle = (TextView) profileCover.findViewById(ResourceUtils.getId("id",
					"nakamap_profile_profile_cover_content_public_groups_title"));
			
			

			// Called on each change in either edit field. If both fields match the shown name and
			// description, the button goes back to the plain editable state; otherwise it becomes
			// a save button. The state checks stop every keystroke from reinstalling a listener
			// once the button is already in that state. For example, typing a letter into an
			// unchanged name switches to STATE_EDITABLE_ENABLE, and deleting it switches back.
			UIEditText.OnTextChangedListener listener = new UIEditText.OnTextChangedListener() {

				@Override
				public final void onTextChanged(UIEditText editText, CharSequence s) {
					if (descriptionEdit.getText().toString().equals(description.getText().toString())
							&& nameEdit.getText().toString().equals(name.getText().toString())) {
						if (ActionBar.Button.State.STATE_EDITABLE != ProfileActivity.editButton
								.getState()) {
							setupEditButton(ProfileFragment.this);
						}
					} else {
						if (ActionBar.Button.State.STATE_EDITABLE_ENABLE != ProfileActivity.editButton
								.getState()) {
							enableSave(ProfileFragment.this, nameEdit, descriptionEdit, name, description,
									publicGroupsTitle);
						}
					}
				}
			};
			nameEdit.setOnTextChangedListener(listener);
			descriptionEdit.setOnTextChangedListener(listener);

			String userName = args.getString("ARGS_USER_NAME");
			// setEditMode later copies this decorated, displayed text into the edit field, not the
			// raw argument.
			name.setText(TextDecorator.decorate(name.getContext(), userName));

			String userDescription = args.getString("ARGS_USER_DESCRIPTION");
			CustomTextView userDescriptionTextView = (CustomTextView) profileCover.findViewById(ResourceUtils.getId("id",
					"nakamap_profile_profile_cover_content_description"));
			userDescriptionTextView.setOnTextLinkClickedListener(TextLinkListeners.create("/invitation", " "));

			// An empty description shows an input prompt on the owner's profile and nothing on
			// anyone else's. The explicit empty text clears any text the layout set.
			if (!TextUtils.isEmpty(userDescription)) {
				userDescriptionTextView.setText(TextDecorator.decorate(userDescriptionTextView.getContext(),
						userDescription));
			} else {
				if (args.getBoolean("ARGS_IS_ME")) {
					userDescriptionTextView.setHint(ResourceUtils.getId("string",
							"nakamap_profile_you_can_input_profile_info"));
				} else {
					userDescriptionTextView.setHint("");
					userDescriptionTextView.setText("");
				}
			}

			if (args.getBoolean("ARGS_IS_ME")) {
				for (int id : new int[] {
						ResourceUtils.getId("id",
								"nakamap_profile_profile_cover_content_start_chat"),
						ResourceUtils.getId("id",
								"nakamap_profile_profile_cover_content_where_are_you") }) {
					View view = content.findViewById(id);
					view.setVisibility(View.GONE);
				}
			}

			Button startChat = (Button) content.findViewById(ResourceUtils.getId("id",
					"nakamap_profile_profile_cover_content_start_chat"));
			// Starting a chat is a chain of three steps. createPrivateChat leads to
			// AddMemberCallback, which stores the contact and fetches the group. StartChatCallback
			// then saves the group and opens "/chat". One LoadingDialog passes along the chain and
			// is dismissed only at the end.
			startChat.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					EventTracker.send("BUTTON-START_1ON1_CHAT");
					LoadingDialog progressDialog = new LoadingDialog(getActivity());
					progressDialog.setMessage(getActivity().getString(ResourceUtils.getId("string", "nakamap_loading_loading")));
					progressDialog.show();

					AddMemberCallback callback = new AddMemberCallback(getActivity());
					callback.attachProgress(progressDialog);
					callback.token = args.getString("ARGS_TOKEN");
					// When the static currentUser is null, AddMemberCallback receives no user and
					// skips adding a contact.
					if (currentUser != null) {
						callback.user = currentUser;
						callback.currentUid = AccountStore.getCurrentUser().uid;
					}

					Map<String, String> params = new HashMap<String, String>();
					params.put("token", args.getString("ARGS_TOKEN"));
					params.put("user", args.getString("ARGS_USER_UID"));

					ApiClient.createPrivateChat(params, callback);

				}
			});
			View whereYouAre = content.findViewById(ResourceUtils.getId("id",
					"nakamap_profile_profile_cover_content_where_are_you"));

			// Hidden on every profile, whatever the owner check above did.
			whereYouAre.setVisibility(View.GONE);

			ImageView publicGroupsListAreaBanner = (ImageView) content.findViewById(ResourceUtils.getId("id",
					"nakamap_profile_profile_cover_content_public_groups_area_banner"));
			// Only the owner's banner is clickable and opens the visibility settings; other
			// profiles get a non-clickable "none" banner.
			if (args.getBoolean("ARGS_IS_ME")) {
				publicGroupsListAreaBanner.setImageResource(ResourceUtils.getId("drawable",
						"nakamap_bnr_profile_01"));
				publicGroupsListAreaBanner.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						EventTracker.send("BUTTON-PROFILE-PUBLIC-GROUP-VISIBILITY-SETTING-BANNER");
						PathRouter.openPath("/profile/public_groups_visibility");
					}
				});
			} else {
				publicGroupsListAreaBanner.setImageResource(ResourceUtils.getId("drawable",
						"nakamap_bnr_profile_none"));
			}

			Button publicGroupsListAreaShowSetting = (Button) content
					.findViewById(ResourceUtils.getId("id",
							"nakamap_profile_profile_cover_content_public_groups_area_show_setting"));
			// This button is visible only while in edit mode, because setEditMode shows or hides
			// it.
			publicGroupsListAreaShowSetting.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					EventTracker.send("BUTTON-PROFILE-PUBLIC-GROUP-VISIBILITY-SETTING-BUTTON");
					PathRouter.openPath("/profile/public_groups_visibility");
				}
			});

			Button publicGroupsListAreaReadMoreClick = (Button) content
					.findViewById(ResourceUtils.getId("id",
							"nakamap_profile_profile_cover_content_public_groups_area_read_more"));
			// Opens the full list of this user's public groups, passing uid and name as EXTRA_
			// keys.
			publicGroupsListAreaReadMoreClick.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					EventTracker.send("BUTTON-PROFILE-PUBLIC-GROUP-MORE");
					Bundle extras = new Bundle();
					extras.putString("path", "/profile/public_groups");
					extras.putString("EXTRA_USER_UID", args.getString("ARGS_USER_UID"));
					extras.putString("EXTRA_USER_NAME", args.getString("ARGS_USER_NAME"));
					PathRouter.open(extras);
				}
			});

			return root;
		}

		@Override
		public final void onResume() {
			// Every resume leaves edit mode, which drops unsaved edits and resets the edit button
			// icon.
			super.onResume();
			editing = false;
			setEditMode(editing);
		}

		public static void setCurrentUser(UserSummaryValue user) {
			// Writes the enclosing activity's static currentUser.
			currentUser = user;
		}

		public static void setCurrentUser(UserValue user) {
			// Carries uid, name, description, icon, extId and contactId into the summary type.
			currentUser = new UserSummaryValue(user.uid, user.name, user.description, user.icon, user.extId, 1,
					user.contactId);
		}

		/**
		 * Called by ProfileLoadCallback after each fetch. It draws the cover first and then
		 * rebuilds the group list from scratch.
		 */
		public final void showPublicGroups(UserGroupsValue res) {
			showCover(res.user);

			View view = getView().findViewById(ResourceUtils.getId("id", "nakamap_profile_profile_cover_content_public_groups_area"));
			view.setVisibility(View.VISIBLE);

			TextView title = (TextView) view.findViewById(ResourceUtils.getId("id",
					"nakamap_profile_profile_cover_content_public_groups_title"));
			title.setText(getString(ResourceUtils.getId("string", "nakamap__string_s"), res.user.name));

			LinearLayout publicGroupsList = (LinearLayout) view.findViewById(ResourceUtils.getId("id",
					"nakamap_profile_profile_cover_content_public_groups_list"));
			// Needed because onResume refetches on every resume; without it, rows from earlier
			// fetches would pile up.
			publicGroupsList.removeAllViews();

			ImageView publicGroupsAreaBanner = (ImageView) view.findViewById(ResourceUtils.getId("id",
					"nakamap_profile_profile_cover_content_public_groups_area_banner"));
			Button publicGroupsAreaShowSetting = (Button) view.findViewById(ResourceUtils.getId("id",
					"nakamap_profile_profile_cover_content_public_groups_area_show_setting"));
			Button publicGroupsAreaReadMore = (Button) view.findViewById(ResourceUtils.getId("id",
					"nakamap_profile_profile_cover_content_public_groups_area_read_more"));
			// With no groups, only the banner shows. With one or more, the banner hides and
			// read-more appears. The settings button is hidden in both cases and only edit mode
			// shows it.
			if (res.groups.size() == 0) {
				publicGroupsAreaBanner.setVisibility(View.VISIBLE);
				publicGroupsAreaShowSetting.setVisibility(View.GONE);
				publicGroupsAreaReadMore.setVisibility(View.GONE);
			} else {
				publicGroupsAreaBanner.setVisibility(View.GONE);
				publicGroupsAreaReadMore.setVisibility(View.VISIBLE);
				if (getArguments().getBoolean("ARGS_IS_ME")) {
					publicGroupsAreaShowSetting.setVisibility(View.GONE);
				} else {
					publicGroupsAreaShowSetting.setVisibility(View.GONE);
				}
			}

			LayoutInflater inflater = LayoutInflater.from(getActivity());
			for (final GroupDetailValue group : res.groups) {
				final View listRow = inflater.inflate(ResourceUtils.getId("layout", "nakamap_profile_public_groups_item"), null);
				final FramedImageLoader listIcon = (FramedImageLoader) listRow.findViewById(ResourceUtils.getId("id",
						"nakamap_profile_public_groups_list_icon"));
				TextView listTitle = (TextView) listRow.findViewById(ResourceUtils.getId("id",
						"nakamap_profile_public_groups_list_title"));
				TextView listDescription =
						(TextView) listRow.findViewById(ResourceUtils.getId("id", "nakamap_profile_public_groups_list_description"));
				TextView listNumber =
						(TextView) listRow.findViewById(ResourceUtils.getId("id", "nakamap_profile_public_groups_list_number"));
				TextView listTime = (TextView) listRow.findViewById(ResourceUtils.getId("id", "nakamap_profile_public_groups_list_time"));
				ImageView listLeader =
						(ImageView) listRow.findViewById(ResourceUtils.getId("id", "nakamap_profile_public_groups_list_leader"));

				listIcon.loadImage(group.getIconUrl());
				listTitle.setText(TextDecorator.decorate(getActivity(), group.getName()));
				listTime.setText(TimeUtils.format(group.getLastUpdated()));
				listDescription.setText(TextDecorator.decorate(getActivity(), group.getDescription()));
				listNumber.setText(String.valueOf(group.getMembersCount()));

				// Only groups of type "mine" get the leader mark; any other type hides the mark
				// view.
				if (group.getType().equals("mine")) {
					listLeader.setImageResource(ResourceUtils.getId("drawable", "nakamap_leader_mark"));
				} else {
					listLeader.setVisibility(View.GONE);
				}

				// A row tap fetches the group again, and OpenChatCallback opens its chat.
				listRow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						EventTracker.send("BUTTON-PROFILE-PUBLIC-TO-PUBLIC-GROUP");
						LoadingDialog progressDialog = new LoadingDialog(getActivity());
						progressDialog.setMessage(getString(ResourceUtils.getId("string", "nakamap_loading_loading")));
						progressDialog.show();

						OpenChatCallback callback = new OpenChatCallback(getActivity());
						callback.attachProgress(progressDialog);

						Map<String, String> params = new HashMap<String, String>();
						params.put("token", getArguments().getString("ARGS_TOKEN"));
						params.put("uid", group.getUid());
						ApiClient.getGroup(params, callback);
					}
				});
				listRow.setBackgroundResource(ResourceUtils.getId("drawable", "nakamap_setting_row_selector"));
				publicGroupsList.addView(listRow);
			}
		}

		/**
		 * Runs on every fetch, so the trash listener is replaced each time with one holding the
		 * newest user. The trash button is hidden on the owner's profile.
		 */
		public final void showCover(UserValue user) {
			ProfileCover profileCover = (ProfileCover) getView()
					.findViewById(ResourceUtils.getId("id", "nakamap_profile_profile_fragment_profile_cover"));
			profileCover.setCoverImage(user.cover);
			profileCover.setIconImage(user.icon);

			Button trashButton = (Button) profileCover.getContentView().findViewById(ResourceUtils.getId("id",
					"nakamap_profile_profile_cover_content_trash"));
			trashButton.setVisibility(getArguments().getBoolean("ARGS_IS_ME") ? View.GONE : View.VISIBLE);
			trashButton.setOnClickListener(new TrashButtonListener(this, user));
		}

		public final void toggleEditMode() {
			// Each call flips the mode, so two taps return to the starting state.
			editing = !editing;
			setEditMode(editing);

		}

		/**
		 * Entering edit mode hides the text views and copies their shown text into the edit
		 * fields, with the name field set to the name's line count. Leaving edit mode only swaps
		 * visibility, so the edit fields keep their text. The description views are tagged TRUE
		 * while editing and cleared to null afterwards.
		 */
		private void setEditMode(boolean isEditing) {
			ProfileCover profileCover = (ProfileCover) getView()
					.findViewById(ResourceUtils.getId("id", "nakamap_profile_profile_fragment_profile_cover"));
			TextView name = (TextView) profileCover
					.findViewById(ResourceUtils.getId("id", "nakamap_profile_profile_cover_content_name"));
			final UIEditText nameEdit = (UIEditText) profileCover
					.findViewById(ResourceUtils.getId("id", "nakamap_profile_profile_cover_content_name_edit"));
			final TextView description = (TextView) profileCover
					.findViewById(ResourceUtils.getId("id", "nakamap_profile_profile_cover_content_description"));
			final UIEditText descriptionEdit = (UIEditText) profileCover.findViewById(ResourceUtils.getId("id",
					"nakamap_profile_profile_cover_content_description_edit"));
			final View coverImageContainer = profileCover
					.findViewById(ResourceUtils.getId("id", "nakamap_profile_container_image_area"));
			final View iconChangeButton = profileCover.getIconChangeButton();
			final View publicGroupsListAreaShowSetting = profileCover.findViewById(ResourceUtils.getId("id",
					"nakamap_profile_profile_cover_content_public_groups_area_show_setting"));
			if (isEditing) {
				name.setEnabled(true);
				name.setLongClickable(true);
				// editButton is used here without a null check. This branch is reached through
				// toggleEditMode, and every caller of that method is an edit-button click
				// listener.
				editButton.setIconImage(ResourceUtils.getId("drawable", "nakamap_action_bar_button_upload_selector"));
				name.setVisibility(View.GONE);
				nameEdit.setText(name.getText());
				nameEdit.setLines(name.getLineCount());
				nameEdit.setFocusable(true);
				nameEdit.setEnabled(true);
				nameEdit.setVisibility(View.VISIBLE);

				description.setTag(Boolean.TRUE);
				description.setVisibility(View.GONE);
				descriptionEdit.setTag(Boolean.TRUE);
				descriptionEdit.setText(description.getText());
				descriptionEdit.setFocusable(true);
				descriptionEdit.setVisibility(View.VISIBLE);

				profileCover.setIconChangeButtonVisible(true);
				profileCover.setCoverChangeButtonVisible(true);
				iconChangeButton.setEnabled(true);
				coverImageContainer.setEnabled(true);
				publicGroupsListAreaShowSetting.setVisibility(View.VISIBLE);
			} else {
				name.setVisibility(View.VISIBLE);
				nameEdit.setVisibility(View.GONE);
				nameEdit.setEnabled(false);

				description.setTag(null);
				description.setVisibility(View.VISIBLE);
				descriptionEdit.setVisibility(View.GONE);
				// The check is needed because the fragment's onResume calls this with false on
				// every profile, including ones where onCreate never created a button.
				if (ProfileActivity.editButton != null) {
					editButton.setIconImage(ResourceUtils.getId("drawable",
							"nakamap_action_bar_button_edit_selector_01"));
				}

				profileCover.setIconChangeButtonVisible(false);
				profileCover.setCoverChangeButtonVisible(false);
				iconChangeButton.setEnabled(false);
				coverImageContainer.setEnabled(false);
				publicGroupsListAreaShowSetting.setVisibility(View.GONE);
			}
		}

		/**
		 * Turns the edit button into a save button. The listener captures the views, so the text
		 * is read when the button is clicked, not when enableSave ran. After saving, it toggles
		 * edit mode off.
		 */
		public static void enableSave(final ProfileFragment fragment, final UIEditText nameEdit,
				final UIEditText descriptionEdit, final TextView name, final TextView description,
				final TextView titleView) {
			editButton.setIconImage(ResourceUtils.getId("drawable", "nakamap_action_bar_button_upload_enabled_selector"));
			editButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					saveProfile(fragment, fragment.getArguments().getString("ARGS_TOKEN"),
							fragment.getArguments().getString("ARGS_USER_UID"),
							nameEdit.getText().toString(), descriptionEdit.getText().toString(), name, description,
							titleView);
					fragment.toggleEditMode();
				}
			});
			editButton.setState(ActionBar.Button.State.STATE_EDITABLE_ENABLE);
		}

		/**
		 * Always sends both fields; the callback then writes them into the stored user and the
		 * shown views. For the owner, the button's default listener, icon and state are restored
		 * as soon as the request is issued, before any response.
		 */
		public static void saveProfile(final ProfileFragment fragment, String token, String uid,
				final String newName, String newDescription, final TextView name, final TextView description,
				final TextView titleview) {
			LoadingDialog mProgressDialog = new LoadingDialog(fragment.getActivity());
			mProgressDialog.setMessage(fragment.getActivity().getString(ResourceUtils.getId("string", "nakamap_loading_loading")));
			mProgressDialog.show();

			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("description", newDescription);
			params.put("name", newName);

			ProfileUpdateCallback callback =
					new ProfileUpdateCallback(fragment.getActivity(), name, description);
			callback.targetUid = uid;
			callback.newName = newName;
			callback.newDescription = newDescription;
			callback.publicGroupsTitleView = titleview;
			callback.attachProgress(mProgressDialog);
			ApiClient.updateProfile(params, callback);

			if (fragment.getArguments().getBoolean("ARGS_IS_ME")) {
				editButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						EventTracker.send("BUTTON-EDIT_PROFILE");
						fragment.toggleEditMode();
					}
				});
				editButton.setIconImage(ResourceUtils.getId("drawable",
						"nakamap_action_bar_button_edit_selector_01"));
				editButton.setState(ActionBar.Button.State.STATE_DEFAULT);
			}
		}

		/**
		 * Puts the button into the "editing, nothing changed" state: upload icon, STATE_EDITABLE,
		 * and a click that leaves edit mode without saving. Returns early on other users'
		 * profiles.
		 */
		public static void setupEditButton(final ProfileFragment fragment) {
			if (!fragment.getArguments().getBoolean("ARGS_IS_ME")) {
				return;
			}
			editButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					EventTracker.send("BUTTON-EDIT_PROFILE");
					fragment.toggleEditMode();
				}
			});
			editButton.setIconImage(ResourceUtils.getId("drawable", "nakamap_action_bar_button_upload_selector"));
			editButton.setState(ActionBar.Button.State.STATE_EDITABLE);
		}

		/**
		 * Asks for confirmation first. On OK it kicks targetuid from groupuid, and
		 * KickUserCallback closes the profile once a response arrives.
		 */
		public static void confirmRemoveMember(final ProfileFragment fragment, final Activity activity,
				final String token, final String groupuid, final String targetuid) {
			final CustomDialog dialog =
					CustomDialog.createMessageDialog(activity,
							activity.getString(ResourceUtils.getId("string", "nakamap_really_remove")));
			dialog.setNegativeButton(activity.getString(android.R.string.cancel), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton(activity.getString(android.R.string.ok), new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();

					LoadingDialog mProgressDialog = new LoadingDialog(activity);
					mProgressDialog.setMessage(activity.getString(ResourceUtils.getId("string", "nakamap_loading_loading")));
					mProgressDialog.show();
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", token);
					params.put("uid", groupuid);
					params.put("target_user", targetuid);
					KickUserCallback callback = new KickUserCallback(activity);
					callback.attachProgress(mProgressDialog);
					ApiClient.kickGroupMember(params, callback);

				}
			});
			dialog.show();

		}

		/**
		 * Asks for confirmation first. On OK it sends the single uid as the "users" parameter to
		 * removeContacts.
		 */
		public static void confirmRemoveUsers(final ProfileFragment fragment, final Activity activity,
				final String token,
				final String userUid) {
			final CustomDialog dialog =
					CustomDialog.createMessageDialog(activity,
							activity.getString(ResourceUtils.getId("string", "nakamap_are_you_sure_you")));
			dialog.setNegativeButton(activity.getString(android.R.string.cancel), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton(activity.getString(android.R.string.ok), new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();

					LoadingDialog mProgressDialog = new LoadingDialog(activity);
					mProgressDialog.setMessage(activity.getString(ResourceUtils.getId("string", "nakamap_loading_loading")));
					mProgressDialog.show();
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", token);
					params.put("users", userUid);
					RemoveUsersCallback callback = new RemoveUsersCallback(activity);
					callback.attachProgress(mProgressDialog);
					ApiClient.removeContacts(params, callback);
				}
			});
			dialog.show();

		}

		/**
		 * Has no confirmation step. Both uids go to the callback, so it can drop the local contact
		 * entry if the server reports success.
		 */
		public static void blockUser(final Activity activity, final String token, final String uid) {
			LoadingDialog mProgressDialog = new LoadingDialog(activity);
			mProgressDialog.setMessage(activity.getString(ResourceUtils.getId("string", "nakamap_loading_loading")));
			mProgressDialog.show();
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("user", uid);
			BlockUserCallback callback = new BlockUserCallback(activity);
			callback.attachProgress(mProgressDialog);
			callback.currentUid = AccountStore.getCurrentUser().uid;
			callback.targetUid = uid;
			ApiClient.blockUser(params, callback);
		}


		/**
		 * The dialog's edit-text content is handed to AccuseButtonListener, which reads the typed
		 * reason when OK is pressed.
		 */
		public static void reportUser(final ProfileFragment fragment, final Activity activity,
				final String token, final String uid) {
			final CustomDialog.EditTextContent content =
					new CustomDialog.EditTextContent(activity, fragment.getString(ResourceUtils.getId("string",
							"nakamap_please_enter_your_reason_of_accusing")));
			final CustomDialog dialog =
					new CustomDialog(activity, content);
			dialog.setDialogTitle(fragment.getString(ResourceUtils.getId("string",
					"nakamap_please_enter_your_reason_of_accusing")));
			dialog.setNegativeButton(activity.getString(android.R.string.cancel), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton(activity.getString(android.R.string.ok),
					new AccuseButtonListener(fragment, dialog, activity, token, uid, content));
			dialog.show();
		}
	}

	/**
	 * Applies a finished profile update to AccountStore, broadcasts "profile_updated", then
	 * updates the shown views on the UI thread.
	 */
	public static final class ProfileUpdateCallback extends ApiClient.ApiCallback {

		public final Activity activity;
		public TextView nameView;
		public TextView descriptionView;
		public LoadingDialog progressDialog;

		ProfileUpdateCallback(Activity activity, TextView nameView, TextView descriptionView) {
			super(activity);
			this.activity = activity;
			this.nameView = nameView;
			this.descriptionView = descriptionView;
		}

		public String newName;
		public String newDescription;
		String targetUid;
		public TextView publicGroupsTitleView;

		public final void attachProgress(LoadingDialog dialog) {
			this.progressDialog = dialog;
			setProgress(dialog);
		}

		@Override
		public final void onResponse(Object response) {
			// A null name or description leaves that stored and shown value unchanged; saveProfile
			// always sets both from the edit fields. The user is saved and the broadcast sent
			// before the UI runnable, so receivers see the new values.
			UserValue user = AccountStore.getUser(targetUid);
			UserValue.Builder userBuilder = new UserValue.Builder(user);
			if (newName != null) {
				userBuilder.name = newName;
			}
			if (newDescription != null) {
				userBuilder.description = newDescription;
			}
			AccountStore.saveUser(userBuilder.build());

			NakamapBroadcastManager.getInstance(activity).sendBroadcast(new Intent("profile_updated"));

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDialog.dismiss();
					// Makes both text views visible again, since edit mode had hidden them.
					nameView.setVisibility(View.VISIBLE);
					descriptionView.setVisibility(View.VISIBLE);
					if (newName != null) {
						nameView.setText(newName);
						// The groups title is rewritten only if a view was given; saveProfile
						// passes the title view captured in onCreateView.
						if (null != publicGroupsTitleView) {
							publicGroupsTitleView.setText(activity.getString(ResourceUtils.getId("string", "nakamap__string_s"),
									newName));
						}
					}
					if (newDescription != null) {
						descriptionView.setText(newDescription);
					}

				}
			});
		}
	}

	public static final class BlockUserCallback extends ApiClient.ApiCallback {
		public final Activity activity;
		public LoadingDialog progressDialog;
		public String targetUid;
		public String currentUid;

		BlockUserCallback(Activity activity) {
			super(activity);
			this.activity = activity;
		}

		public final void attachProgress(LoadingDialog dialog) {
			this.progressDialog = dialog;
			setProgress(dialog);
		}

		@Override
		public final void onResponse(final Object response) {
			// The screen closes whether or not the block succeeded; only the local contact removal
			// depends on success.
			final ApiResponse.BlockResponse blockUserResponse = (ApiResponse.BlockResponse) response;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (blockUserResponse.success) {
						LocalDatastore.removeContact(currentUid, targetUid);
					}
					progressDialog.dismiss();
					activity.finish();
				}
			});
		}
	}

	public static final class RemoveUsersCallback extends ApiClient.ApiCallback {
		public final Activity activity;
		public LoadingDialog progressDialog;

		public RemoveUsersCallback(Activity activity) {
			super(activity);
			this.activity = activity;
		}

		public final void attachProgress(LoadingDialog dialog) {
			this.progressDialog = dialog;
			setProgress(dialog);
		}

		@Override
		public final void onResponse(final Object response) {
			// Closes the profile on the UI thread once the removal returns.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDialog.dismiss();
					activity.finish();
				}
			});
		}
	}

	public static final class KickUserCallback extends ApiClient.ApiCallback {
		public final Activity activity;
		public LoadingDialog progressDialog;

		public KickUserCallback(Activity activity) {
			super(activity);
			this.activity = activity;
		}

		public final void attachProgress(LoadingDialog dialog) {
			this.progressDialog = dialog;
			setProgress(dialog);
		}

		@Override
		public final void onResponse(final Object response) {
			// Closes the profile on the UI thread once the kick returns.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDialog.dismiss();
					activity.finish();
				}
			});
		}
	}

	/**
	 * Opens the chat for a public group tapped in the list. If the converter returns null, the
	 * dialog is dismissed and nothing opens. Otherwise the group is saved under the login user and
	 * passed whole as a parcelable, with uid and stream host taken from the converted value.
	 */
	public static final class OpenChatCallback extends ApiClient.ApiCallback {

		private final Activity activity;
		public LoadingDialog progressDialog;

		public OpenChatCallback(Activity activity) {
			super(activity);
			this.activity = activity;
		}

		public final void attachProgress(LoadingDialog dialog) {
			this.progressDialog = dialog;
			setProgress(dialog);
		}

		@Override
		public final void onResponse(final Object response) {
			final ApiResponse.GroupResponse res = (ApiResponse.GroupResponse) response;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDialog.dismiss();
					GroupDetailValue group = GroupValueConverter.toGroupDetailValue(
							res.group);
					if (group != null) {
						LocalDatastore.saveGroup(group, AccountStore.getCurrentUser().uid);

						Bundle extras = new Bundle();
						extras.putString("path", "/chat");
						extras.putString("streamHost", group.getStreamHost());
						extras.putString("gid", group.getUid());
						extras.putParcelable("GroupDetailValue", group);
						PathRouter.open(extras);
					}
				}
			});

		}

	}

	/**
	 * First link of the start-chat chain. After createPrivateChat succeeds, it stores the viewed
	 * user as a contact when user is set, then fetches the returned group. It never dismisses its
	 * dialog; it hands the dialog on to StartChatCallback.
	 */
	public static final class AddMemberCallback extends ApiClient.ApiCallback {

		private final Activity activity;

		private LoadingDialog progressDialog;
		public String token;
		public UserSummaryValue user;
		public String currentUid;

		public AddMemberCallback(Activity activity) {
			super(activity);
			this.activity = activity;
		}

		public final void attachProgress(LoadingDialog dialog) {
			this.progressDialog = dialog;
			setProgress(dialog);
		}

		@Override
		public final void onResponse(Object response) {
			ApiResponse.PrivateChatResponse res = (ApiResponse.PrivateChatResponse) response;
			if (user != null) {
				LocalDatastore.addContact(user, currentUid);
			}

			ProfileActivity.StartChatCallback callback =
					new ProfileActivity.StartChatCallback(activity);
			callback.attachProgress(progressDialog);
			Map<String, String> params = new HashMap<String, String>();
			// The uid of the new private chat's group drives the follow-up fetch; the token comes
			// from the fragment arguments.
			params.put("uid", res.group.getUid());
			params.put("token", token);
			params.put("count", "1");
			params.put("members_count", "1");
			ApiClient.getGroup(params, callback);
		}
	}

	public static final class StartChatCallback extends ApiClient.ApiCallback {

		private final Activity activity;

		public LoadingDialog progressDialog;

		public StartChatCallback(Activity activity) {
			super(activity);
			this.activity = activity;
		}

		public final void attachProgress(LoadingDialog dialog) {
			this.progressDialog = dialog;
			setProgress(dialog);
		}

		@Override
		public final void onResponse(final Object response) {
			final ApiResponse.GroupResponse res = (ApiResponse.GroupResponse) response;
			// The group is saved before the UI runnable, so it is already stored when the chat
			// path opens.
			GroupDetailValue group = GroupValueConverter.toGroupDetailValue(
					res.group);
			LocalDatastore.saveGroup(group, AccountStore.getCurrentUser().uid);
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDialog.dismiss();
					Bundle extras = new Bundle();
					extras.putString("path", "/chat");
					// Uid and stream host come from the raw response, not from the converted
					// value.
					extras.putString("gid", res.group.uid);
					extras.putString("streamHost", res.group.streamHost);
					PathRouter.open(extras);
				}
			});
		}
	}

	/**
	 * Finishes the picture flow that pictureReceiver starts. Request 20001 is the camera result
	 * and 20002 the picker result, matching the codes pictureReceiver passes to
	 * startActivityForResult. Both read the token and picture type from LocalDatastore "PROFILE",
	 * resize, and upload as a cover (type 0) or an icon (type 1). Any other request code just
	 * shows a toast.
	 */
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Read before the request check so both branches can share it; it is null if no picture
		// tap stored one.
		final String uid = (String) LocalDatastore.getValue("PROFILE", "USER_UID", null);
		// 写真を撮った時
		if (requestCode == 20001) {
			if (resultCode == RESULT_OK) {
				final String token = (String) LocalDatastore.getValue("PROFILE", "TOKEN", null);
				// The camera wrote to this path, which pictureReceiver stored before launching it.
				String dataPath = (String) LocalDatastore.getValue("PROFILE", "TAKE_PICTURE_OUTPUT_PATH", null);
				// The -1 default applies when no picture tap stored a type.
				final int pictureType = (Integer) LocalDatastore.getValue("PROFILE", "PICTURE_TYPE", Integer.valueOf(-1));
				final Uri output = Uri.parse(dataPath);
				// Stays 0 for an unknown type; cover and icon both use 640. For example, type -1
				// keeps size 0, and the second switch then uploads nothing.
				int size = 0;
				switch (pictureType) {
				case 0:
					size = 640;
					break;
				case 1:
					size = 640;
					break;
				default:
					break;
				}
				final ImageUtils.Result converted = ImageUtils.resizeCapturedImage(this, data, output, size, -1);
				// A null file means the resize produced nothing; a toast is shown and no upload is
				// made.
				if (converted.file == null) {
					Toast.makeText(this, getString(ResourceUtils.getId("string", "nakamap_sorry")), Toast.LENGTH_SHORT)
							.show();
					return;
				}

				switch (pictureType) {
				case 0: {
					LoadingDialog mProgressDialog = new LoadingDialog(this);
					mProgressDialog.setMessage(getString(ResourceUtils.getId("string", "nakamap_loading_loading")));
					mProgressDialog.show();
					CoverUpdateCallback callback =
							new CoverUpdateCallback(this);
					callback.attachProgress(mProgressDialog);
					// The same uid lets the callback refetch that user's images after the upload.
					callback.userUid = uid;
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", token);
					params.put("cover", converted.file.getAbsolutePath());
					ApiClient.postCoverImage(params, callback);
				}
					break;
				case 1: {
					LoadingDialog mProgressDialog = new LoadingDialog(this);
					mProgressDialog.setMessage(getString(ResourceUtils.getId("string", "nakamap_loading_loading")));
					mProgressDialog.show();
					IconUpdateCallback callback =
							new IconUpdateCallback(this);
					callback.attachProgress(mProgressDialog);
					callback.userUid = uid;
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", token);
					params.put("icon", converted.file.getAbsolutePath());
					ApiClient.postIconImage(params, callback);
				}
					break;
				default:
					break;
				}

				return;
			} else if (resultCode != RESULT_CANCELED) {
				// A cancelled camera returns silently; any other non-OK result shows the toast.
				Toast.makeText(this, getString(ResourceUtils.getId("string", "nakamap_sorry")), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			return;
		}
		// 写真を選択した時
		else if (requestCode == 20002) {
			// In the picker branch every non-OK result returns silently.
			if (resultCode == RESULT_OK) {
				final String token = (String) LocalDatastore.getValue("PROFILE", "TOKEN", null);
				final int pictureType = (Integer) LocalDatastore.getValue("PROFILE", "PICTURE_TYPE", Integer.valueOf(-1));
				int size = 0;
				switch (pictureType) {
				case 0:
					size = 640;
					break;
				case 1:
					size = 640;
					break;
				default:
					break;
				}
				// The picked image is read from the result intent itself; no stored output path is
				// used.
				final ImageUtils.Result converted = ImageUtils.resizePickedImage(this, data, size, -1);
				if (converted.file == null) {
					Toast.makeText(this, getString(ResourceUtils.getId("string", "nakamap_sorry")), Toast.LENGTH_SHORT)
							.show();
					return;
				}

				switch (pictureType) {
				case 0: {
					LoadingDialog mProgressDialog = new LoadingDialog(this);
					mProgressDialog.setMessage(getString(ResourceUtils.getId("string", "nakamap_loading_loading")));
					mProgressDialog.show();

					CoverUpdateCallback callback =
							new CoverUpdateCallback(this);
					callback.attachProgress(mProgressDialog);
					callback.userUid = uid;
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", token);
					params.put("cover", converted.file.getAbsolutePath());
					ApiClient.postCoverImage(params, callback);
				}
					break;
				case 1: {
					LoadingDialog mProgressDialog = new LoadingDialog(this);
					mProgressDialog.setMessage(getString(ResourceUtils.getId("string", "nakamap_loading_loading")));
					mProgressDialog.show();
					IconUpdateCallback callback =
							new IconUpdateCallback(this);
					callback.attachProgress(mProgressDialog);
					callback.userUid = uid;
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", token);
					params.put("icon", converted.file.getAbsolutePath());
					ApiClient.postIconImage(params, callback);
				}
					break;
				default:
					break;
				}

				return;
			}
			return;
		}

		// Reached only for request codes other than 20001 and 20002.
		Toast.makeText(this, getString(ResourceUtils.getId("string", "nakamap_sorry")), Toast.LENGTH_SHORT)
				.show();
	}



	/**
	 * EXTRA_TYPE is compared with menu-item resource ids. A missing value reads as -1 and matches
	 * no branch.
	 */
	private final BroadcastReceiver pictureReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Bundle extras = intent.getExtras();

			if (SelectPictureMenuDialog.ACTION_SELECTED.equals(action)) {
				int type = extras.getInt("EXTRA_TYPE", -1);
				if (type == ResourceUtils.getId("id", "nakamap_select_picture_menu_take_photo")) {

					// 保存先のパス
					File path = ImageUtils.createCameraOutputFile(context);
					// Stored because the camera writes to this file through EXTRA_OUTPUT and
					// onActivityResult needs the path afterwards.
					LocalDatastore.putValue("PROFILE", "TAKE_PICTURE_OUTPUT_PATH",
							path.getAbsolutePath());

					// カメラへIntent
					Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(path));
					intentCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(intentCamera, 20001);
				} else if (type == ResourceUtils.getId("id", "nakamap_select_picture_menu_select_photo")) {

					Intent intentFile = new Intent(Intent.ACTION_GET_CONTENT);
					intentFile.setType("image/*");
					// Both launches go through this activity, so their results arrive in
					// onActivityResult.
					startActivityForResult(intentFile, 20002);
				} else if (type == ResourceUtils.getId("id", "nakamap_select_picture_menu_photo_bag")) {

				}
				else if (type == ResourceUtils.getId("id", "nakamap_select_picture_menu_detach_photo")) {
				
				}
			}
		}
	};

}
