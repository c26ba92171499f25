/*
 * Drives ProfileActivity end to end under Robolectric. Each test asks ProfileActivity to start a
 * profile, takes the Intent it sent from the shadow application, builds the activity from it, and
 * pumps the main looper until the load from the ApiServer built in setUp shows. Tests arrange
 * cases and check results by setting or reading that server's users, groups, contacts, blocks and
 * reports directly. ResourceUtils, ApiClient's base URL and AccountStore's current user are
 * static, so setUp sets them again before every test. ProfileActivity.editButton is static as well
 * and is read only after open has built the screen.
 */
package com.melvodor.libnakamap.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.libnakamap.components.ActionBar;
import com.melvodor.libnakamap.utils.NakamapBroadcastManager;
import com.melvodor.libnakamap.value.GroupDetailValue;
import com.melvodor.nakamap.sdk.AccountStore;
import com.melvodor.nakamap.sdk.ApiClient;
import com.melvodor.nakamap.sdk.GroupValue;
import com.melvodor.nakamap.sdk.GroupValueConverter;
import com.melvodor.nakamap.sdk.LocalDatastore;
import com.melvodor.nakamap.sdk.ResourceUtils;
import com.melvodor.nakamap.sdk.SelectPictureMenuDialog;
import com.melvodor.nakamap.sdk.UserSummaryValue;
import com.melvodor.nakamap.sdk.UserValue;
import com.melvodor.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Each thing the profile screen does, as a host app starts it, against the API stand-in of stubs/.
 * "me" is logged in; "ana" leads the public group "hikers", "me" leads "cooks", both are in both.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
	/**
	 * Built in setUp. Tests add contacts to it, remove users from it, or read what requests
	 * changed in it.
	 */
	private ApiServer server;
	private Application app;
	private UserValue me;
	/**
	 * Every controller that openIntent built, so tearDown can take each through pause, stop and
	 * destroy.
	 */
	private final List<ActivityController<ProfileActivity>> opened = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = new ApiServer();
		server.addUser("me", "t-me", "Me", "");
		// Each user is uid, token, name and description. ana's description contains a web URL,
		// which the link test taps.
		server.addUser("ana", "t-ana", "Ana", "Hiking. https://example.com/ana");
		server.addGroup("hikers", "Hikers", "Weekend walks", "ana", true, "me");
		server.addGroup("cooks", "Cooks", "Recipes", "me", true, "ana");
		app = RuntimeEnvironment.getApplication();
		// Must come before any view lookup, since the helpers resolve every id by name through
		// ResourceUtils.
		ResourceUtils.setup(app);
		ApiClient.setBaseUrl(server.url());
		me = user("me");
		// Set again before every test, so the rename saved by editSavesNameAndDescription does not
		// carry into the next test.
		AccountStore.setCurrentUser(me);
	}

	@After
	public void tearDown() {
		for (ActivityController<ProfileActivity> controller : opened) {
			// Ends each activity before the server stops.
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	@Test
	public void otherProfileShowsUserGroupsAndLinks() throws Exception {
		ProfileActivity.startProfile(me, user("ana"));
		ProfileActivity a = open();
		assertEquals("Ana", text(a, "nakamap_profile_profile_cover_content_name"));
		// The title joins the shown user's name with "'s public groups".
		assertEquals("Ana's public groups", text(a, "nakamap_profile_profile_cover_content_public_groups_title"));
		ViewGroup groups = view(a, "nakamap_profile_profile_cover_content_public_groups_list");
		// Both of ana's groups are listed, hikers first. Its member count of 2 is ana and me.
		assertEquals(2, groups.getChildCount());
		assertEquals("Hikers", text(groups.getChildAt(0), "nakamap_profile_public_groups_list_title"));
		assertEquals("2", text(groups.getChildAt(0), "nakamap_profile_public_groups_list_number"));
		// The leader badge shows on hikers, which ana leads, and stays hidden on cooks.
		assertEquals(View.VISIBLE, view(groups.getChildAt(0), "nakamap_profile_public_groups_list_leader").getVisibility());
		assertEquals(View.GONE, view(groups.getChildAt(1), "nakamap_profile_public_groups_list_leader").getVisibility());
		// Another user's profile shows trash and start chat, and the action bar has a single
		// child, with no edit button.
		assertEquals(View.VISIBLE, view(a, "nakamap_profile_profile_cover_content_trash").getVisibility());
		assertEquals(View.VISIBLE, view(a, "nakamap_profile_profile_cover_content_start_chat").getVisibility());
		assertEquals(1, ((ViewGroup) view(a, "nakamap_action_bar")).getChildCount());

		Spanned description = (Spanned) ((TextView) view(a, "nakamap_profile_profile_cover_content_description")).getText();
		// Taps the first link span of the description with a null view. The url extra shows that
		// the link went out under path /invitation.
		description.getSpans(0, description.length(), ClickableSpan.class)[0].onClick(null);
		assertEquals("https://example.com/ana", started("/invitation").getStringExtra("url"));
	}

	@Test
	public void ownProfileOffersEditingAndNoTrashOrChat() throws Exception {
		ProfileActivity.startProfile(me, me);
		ProfileActivity a = open();
		// editButton is set while the screen builds. On the own profile it sits in the action bar.
		assertEquals(view(a, "nakamap_action_bar"), ProfileActivity.editButton.getParent());
		assertEquals(View.GONE, view(a, "nakamap_profile_profile_cover_content_trash").getVisibility());
		assertEquals(View.GONE, view(a, "nakamap_profile_profile_cover_content_start_chat").getVisibility());
		// me's description is empty, so the field shows this hint.
		assertEquals("You can write about yourself here.",
				((TextView) view(a, "nakamap_profile_profile_cover_content_description")).getHint().toString());
	}

	@Test
	public void summaryOfAnOwnUserOpensTheOwnProfile() throws Exception {
		// Only uid "me" matters here. The summary equals the current UserValue, so the own profile
		// opens with the edit button.
		ProfileActivity.startProfile(me, new UserSummaryValue("me", "Me", "", "", "", 1, -1L));
		ProfileActivity a = open();
		assertEquals(view(a, "nakamap_action_bar"), ProfileActivity.editButton.getParent());
	}

	@Test
	public void otherStartsLoadWithTheirExtrasAndSendTheGroup() throws Exception {
		ProfileActivity.startProfileFromMenu(me, user("ana"));
		// openIntent returns the Intent it consumed, so its extras can be checked. A start from
		// the menu sets EXTRA_FROM_MENU.
		assertTrue(openIntent().getBooleanExtra("EXTRA_FROM_MENU", false));
		assertFalse(last().isFinishing());

		// The local group "gone" has canKick false and does not exist on the server.
		LocalDatastore.saveGroup(group("gone", false), "me");
		ProfileActivity.startProfile(me, user("ana"), "gone");
		// With true as the default, this passes only if the Intent carries EXTRA_CAN_KICK set to
		// false.
		assertFalse(openIntent().getBooleanExtra("EXTRA_CAN_KICK", true));
		// This start ends with the screen finishing, which openIntent's wait accepts as done.
		assertTrue(last().isFinishing());
	}

	@Test
	public void addFriendRowFollowsContactAndGroupToAdd() throws Exception {
		String row = "nakamap_profile_profile_activity_add_friend";
		ProfileActivity.startProfile(me, user("ana"));
		// The row is visible while ana is not a contact of me.
		assertEquals(View.VISIBLE, view(open(), row).getVisibility());
		server.addContact("me", "ana");
		ProfileActivity.startProfile(me, user("ana"));
		// The row is hidden once the server lists ana as a contact.
		assertEquals(View.GONE, view(open(), row).getVisibility());
		ProfileActivity.startProfileFromContactList(me, user("ana"), "cooks");
		// The row shows again for a contact when the profile opens from the contact list with a
		// group to add ana to.
		assertEquals(View.VISIBLE, view(open(), row).getVisibility());
	}

	@Test
	public void editSavesNameAndDescription() throws Exception {
		// Counts profile_updated broadcasts from this point, so the receiver must be registered
		// before the save.
		int[] updates = profileUpdates();
		ProfileActivity.startProfile(me, me);
		ProfileActivity a = open();
		ActionBar.Button edit = ProfileActivity.editButton;
		TextView nameEdit = view(a, "nakamap_profile_profile_cover_content_name_edit");
		// The first click enters edit mode. Save is enabled only while the name differs from the
		// saved one, as the following asserts show.
		edit.performClick();
		assertEquals(ActionBar.Button.State.STATE_EDITABLE, edit.getState());
		nameEdit.setText("Mei");
		assertEquals(ActionBar.Button.State.STATE_EDITABLE_ENABLE, edit.getState());
		nameEdit.setText("Me");
		assertEquals(ActionBar.Button.State.STATE_EDITABLE, edit.getState());
		nameEdit.setText("Mei");
		((TextView) view(a, "nakamap_profile_profile_cover_content_description_edit")).setText("Cooking");
		// The second click saves. waitFor pumps the main looper until the shown name reads Mei.
		edit.performClick();
		waitFor(() -> "Mei".equals(text(a, "nakamap_profile_profile_cover_content_name")));
		// The save reaches the server, updates AccountStore's current user and the groups title,
		// and sends profile_updated exactly once.
		assertEquals("Cooking", server.users.get("me").description);
		assertEquals("Mei", AccountStore.getCurrentUser().name);
		assertEquals("Mei's public groups", text(a, "nakamap_profile_profile_cover_content_public_groups_title"));
		assertEquals(1, updates[0]);
	}

	@Test
	public void cameraPictureBecomesTheCover() throws Exception {
		ProfileActivity.startProfile(me, me);
		ProfileActivity a = open();
		// Enters edit mode before opening the picture menu from the image area.
		ProfileActivity.editButton.performClick();
		Intent camera = choose(a, view(a, "nakamap_profile_container_image_area"), "take_photo");
		// Writes a 32 by 24 JPEG at the EXTRA_OUTPUT path of the camera Intent, as a camera app
		// would.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// Delivers RESULT_OK with no data, so the screen must read the picture from the output
		// path it chose.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> ((ImageView) view(a, "nakamap_profile_cover_image")).getDrawable() != null);
		// The cover fetched from its stored URL is 640 pixels wide, although the written picture
		// is 32 wide.
		assertEquals(640, ImageIO.read(new URL(server.users.get("me").cover)).getWidth());
	}

	@Test
	public void galleryPictureBecomesTheIcon() throws Exception {
		int[] updates = profileUpdates();
		ProfileActivity.startProfile(me, me);
		ProfileActivity a = open();
		ProfileActivity.editButton.performClick();
		Intent gallery = choose(a, view(a, "nakamap_profile_icon_change_button"), "select_photo");
		// The gallery is asked through ACTION_GET_CONTENT, and its result carries the picked file
		// as a file URI.
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = jpeg(File.createTempFile("picked", ".jpg"));
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> ((ImageView) view(a, "nakamap_profile_icon_image")).getDrawable() != null);
		// The new icon lands on AccountStore's current user, and one profile_updated broadcast
		// goes out.
		assertEquals(640, ImageIO.read(new URL(AccountStore.getCurrentUser().icon)).getWidth());
		assertEquals(1, updates[0]);
	}

	@Test
	public void pictureRulesCancelledCameraAndMissingType() throws Exception {
		ProfileActivity.startProfile(me, me);
		ProfileActivity a = open();
		View cover = view(a, "nakamap_profile_container_image_area");
		// No edit mode here, and the menu still opens. A cancelled camera result shows no toast.
		shadowOf(a).receiveResult(choose(a, cover, "take_photo"), Activity.RESULT_CANCELED, null);
		assertNull(ShadowToast.getLatestToast());

		Intent camera = choose(a, cover, "take_photo");
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// Clearing PROFILE/PICTURE_TYPE before the result arrives makes the screen show the error
		// toast instead of uploading.
		LocalDatastore.putValue("PROFILE", "PICTURE_TYPE", null);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("Sorry, that did not work.", ShadowToast.getTextOfLatestToast());
		// A fixed pause instead of waitFor, because the check is that no upload happens and the
		// server's cover stays as it was.
		Thread.sleep(200);
		assertEquals("", server.users.get("me").cover);
	}

	@Test
	public void startChatOpensTheOneToOneChat() throws Exception {
		ProfileActivity.startProfile(me, user("ana"));
		ProfileActivity a = open();
		view(a, "nakamap_profile_profile_cover_content_start_chat").performClick();
		// Starting the chat is asynchronous, so the test waits until an Intent is queued before
		// consuming it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent chat = started("/chat");
		// The one-to-one chat is group chat-ana-me, with exactly me and ana as members. It is
		// saved locally along with ana as a contact of me.
		assertEquals("chat-ana-me", chat.getStringExtra("gid"));
		assertEquals(server.groups.get("chat-ana-me").members, new java.util.HashSet<>(Arrays.asList("me", "ana")));
		assertNotNull(LocalDatastore.getGroup("chat-ana-me", "me"));
		assertNotNull(LocalDatastore.getValue("CONTACTS_me", "ana", null));
	}

	@Test
	public void publicGroupRowOpensItsChat() throws Exception {
		ProfileActivity.startProfile(me, user("ana"));
		ProfileActivity a = open();
		((ViewGroup) view(a, "nakamap_profile_profile_cover_content_public_groups_list")).getChildAt(0).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		GroupDetailValue group = started("/chat").getParcelableExtra("GroupDetailValue");
		assertEquals("hikers", group.getUid());
		// me does not lead hikers, so the group passed to the chat cannot kick.
		assertFalse(group.permission.canKick);
		assertNotNull(LocalDatastore.getGroup("hikers", "me"));
	}

	@Test
	public void readMoreOpensThePublicGroups() throws Exception {
		ProfileActivity.startProfile(me, user("ana"));
		view(open(), "nakamap_profile_profile_cover_content_public_groups_area_read_more").performClick();
		Intent more = started("/profile/public_groups");
		// The shown user's uid and name travel as extras.
		assertEquals("ana", more.getStringExtra("EXTRA_USER_UID"));
		assertEquals("Ana", more.getStringExtra("EXTRA_USER_NAME"));
	}

	@Test
	public void bannerAndShowSettingOpenTheVisibilitySettings() throws Exception {
		ProfileActivity.startProfile(me, me);
		ProfileActivity a = open();
		view(a, "nakamap_profile_profile_cover_content_public_groups_area_banner").performClick();
		// started consumes each Intent, so the second call checks a new start.
		started("/profile/public_groups_visibility");
		ProfileActivity.editButton.performClick();
		View showSetting = view(a, "nakamap_profile_profile_cover_content_public_groups_area_show_setting");
		// The show setting appears only after edit mode is entered.
		assertEquals(View.VISIBLE, showSetting.getVisibility());
		showSetting.performClick();
		started("/profile/public_groups_visibility");
	}

	@Test
	public void removeMemberKicksAndCloses() throws Exception {
		// With a local cooks that allows kicking, the trash menu starts with removal from the
		// group.
		LocalDatastore.saveGroup(group("cooks", true), "me");
		ProfileActivity.startProfileFromChatGroup(me, user("ana"), "cooks");
		ProfileActivity a = open();
		menu(a, "Remove from the group", "Remove from the group", "Block", "Report");
		// button1 is the positive button of the confirmation dialog.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		waitFor(a::isFinishing);
		// The server's cooks group now holds only me.
		assertEquals(Arrays.asList("me"), new ArrayList<>(server.groups.get("cooks").members));
	}

	@Test
	public void kickRefusedByTheServerKeepsTheScreen() throws Exception {
		// The local hikers claims kick permission, but the server refuses because ana leads it.
		// Its message becomes the toast and the screen stays open.
		LocalDatastore.saveGroup(group("hikers", true), "me");
		ProfileActivity.startProfile(me, user("ana"), "hikers");
		ProfileActivity a = open();
		menu(a, "Remove from the group", "Remove from the group", "Block", "Report");
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("only the group's leader may remove members", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void blockRemovesTheContactAndCloses() throws Exception {
		// A local contact with contactId 7, which a successful block must remove.
		LocalDatastore.addContact(new UserSummaryValue("ana", "Ana", "", "", "", 1, 7L), "me");
		ProfileActivity.startProfile(me, user("ana"));
		ProfileActivity a = open();
		// Block asks for no confirmation, so the menu click alone sends it.
		menu(a, "Block", "Block", "Report");
		waitFor(a::isFinishing);
		// "me>ana" is the block entry the server keeps for me blocking ana.
		assertTrue(server.blocks.contains("me>ana"));
		assertNull(LocalDatastore.getValue("CONTACTS_me", "ana", null));
	}

	@Test
	public void failedBlockKeepsTheContact() throws Exception {
		LocalDatastore.addContact(new UserSummaryValue("ana", "Ana", "", "", "", 1, 7L), "me");
		ProfileActivity.startProfile(me, user("ana"));
		ProfileActivity a = open();
		// Removing ana after the screen has loaded makes the block request fail.
		server.users.remove("ana");
		menu(a, "Block", "Block", "Report");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// A failed block leaves both the local contact and the screen in place.
		assertNotNull(LocalDatastore.getValue("CONTACTS_me", "ana", null));
		assertFalse(a.isFinishing());
	}

	@Test
	public void reportSendsTheReason() throws Exception {
		ProfileActivity.startProfile(me, user("ana"));
		ProfileActivity a = open();
		menu(a, "Report", "Block", "Report");
		// The reason dialog's field is android.R.id.edit, and its text is sent with the report.
		TextView reason = ShadowDialog.getLatestDialog().findViewById(android.R.id.edit);
		reason.setText("spam");
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		waitFor(() -> server.reports.contains("me>ana:spam"));
	}

	@Test
	public void removeFromContactsRemovesAndCloses() throws Exception {
		// Only a server-side contact adds "Remove from contacts", as the menu's last title.
		server.addContact("me", "ana");
		ProfileActivity.startProfile(me, user("ana"));
		ProfileActivity a = open();
		menu(a, "Remove from contacts", "Block", "Report", "Remove from contacts");
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		waitFor(a::isFinishing);
		assertFalse(server.contacts.get("me").containsKey("ana"));
	}

	@Test
	public void backButtonCloses() throws Exception {
		ProfileActivity.startProfile(me, user("ana"));
		ProfileActivity a = open();
		((ViewGroup) ((ActionBar) view(a, "nakamap_action_bar")).getContent()).getChildAt(0).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void showsTheNameFromTheExtrasAndClosesWhenTheLoadFails() throws Exception {
		// Binding port 0 picks a free port. Closing it leaves a port that refuses connections, so
		// the profile load fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		ApiClient.setBaseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
		ProfileActivity.startProfile(me, user("ana"));
		Intent intent = shadowOf(app).peekNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		ProfileActivity a = open();
		// The name comes from the start extras before any load, and the failed load then finishes
		// the screen.
		assertEquals("Ana", text(a, "nakamap_profile_profile_cover_content_name"));
		assertTrue(a.isFinishing());
	}

	/** A user as the host app holds it, from the stand-in's data. */
	private UserValue user(String uid) {
		// Only uid, token, name and description come from the server data. lat and lng stay NaN
		// and contactId stays -1 from the Builder defaults.
		ApiServer.User data = server.users.get(uid);
		UserValue.Builder user = new UserValue.Builder();
		user.uid = uid;
		user.token = data.token;
		user.name = data.name;
		user.description = data.description;
		user.canAddFriends = true;
		return user.build();
	}

	private static GroupDetailValue group(String uid, boolean canKick) {
		// The GroupDetailValue that tests save to LocalDatastore. Only uid and canKick vary
		// between calls.
		return GroupValueConverter.toGroupDetailValue(new GroupValue(uid, uid, "", "", "public", "", 0L, 2, canKick));
	}

	/** Builds the screen from the Intent that PathRouter sent and waits for its profile load. */
	private Intent openIntent() throws Exception {
		// Consumes the next started Intent and requires its path to be /profile.
		Intent intent = started("/profile");
		// setup takes the activity through create, start, post-create, resume and visible.
		ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
		opened.add(controller);
		ProfileActivity a = controller.get();
		// The load counts as done when the public groups area becomes visible or the screen is
		// finishing, as it does after a failed load.
		waitFor(() -> a.isFinishing()
				|| view(a, "nakamap_profile_profile_cover_content_public_groups_area").getVisibility() == View.VISIBLE);
		return intent;
	}

	private ProfileActivity open() throws Exception {
		openIntent();
		return last();
	}

	private ProfileActivity last() {
		return opened.get(opened.size() - 1).get();
	}

	private Intent started(String path) {
		// Removes the Intent from the shadow's queue. It is null when nothing was started, and
		// getStringExtra then throws.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(path, intent.getStringExtra("path"));
		return intent;
	}

	/** Opens the trash menu, checks its titles and clicks one. */
	private static void menu(ProfileActivity a, String click, String... titles) {
		// Taps trash, then reads the list of the newest dialog.
		view(a, "nakamap_profile_profile_cover_content_trash").performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		Adapter adapter = list.getAdapter();
		List<Object> shown = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			shown.add(adapter.getItem(i));
		}
		// The shown titles must match the given ones in text and order.
		assertEquals(Arrays.asList((Object[]) titles), shown);
		// Clicks at the index where the wanted title was shown.
		list.performItemClick(null, shown.indexOf(click), 0);
	}

	/** Taps button, then the picture menu's item; the Intent started for a result. */
	private static Intent choose(ProfileActivity a, View button, String item) {
		button.performClick();
		// The idle runs the posted fragment transaction, so the menu can then be found by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment menu = (DialogFragment) a.getSupportFragmentManager()
				.findFragmentByTag(SelectPictureMenuDialog.class.getCanonicalName());
		view(menu.getView(), "nakamap_select_picture_menu_" + item).performClick();
		// The second idle lets the screen act on the menu's choice before the Intent started for a
		// result is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	private static File jpeg(File file) throws Exception {
		// A new TYPE_INT_RGB image is all black, 32 by 24 pixels.
		ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	private int[] profileUpdates() {
		// A one-element array lets the anonymous receiver raise a count that the test reads
		// afterwards.
		final int[] count = new int[1];
		NakamapBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				count[0]++;
			}
		}, new IntentFilter("profile_updated"));
		return count;
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		// Up to 500 rounds of running main-looper tasks and then sleeping 10 ms, so about 5
		// seconds pass before failing. Work finished on other threads shows up only once idle runs
		// what it posted.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	private static <T extends View> T view(Object parent, String id) {
		int resId = ResourceUtils.getId("id", id);
		// Activities and views both look ids up by name. Any other parent throws
		// ClassCastException.
		return parent instanceof Activity ? ((Activity) parent).findViewById(resId) : ((View) parent).findViewById(resId);
	}

	private static String text(Object parent, String id) {
		return ((TextView) view(parent, id)).getText().toString();
	}
}
