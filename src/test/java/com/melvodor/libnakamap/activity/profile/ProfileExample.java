/*
 * Asserts nothing and only prints. It fills an ApiServer, sets up the SDK as a host would, starts
 * hanako's profile as taro, and builds the activity from the queued Intent. It then pumps the main
 * looper until group rows appear, prints the shown texts and draws the window into a PNG.
 */
package com.melvodor.libnakamap.activity.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvodor.nakamap.sdk.AccountStore;
import com.melvodor.nakamap.sdk.ApiClient;
import com.melvodor.nakamap.sdk.ResourceUtils;
import com.melvodor.nakamap.sdk.UserValue;
import com.melvodor.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: mvn test -Dtest=ProfileExample. It does the host app's part against the API
 * stand-in of stubs/, opens another user's profile, prints what the screen shows and writes
 * target/profile.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ProfileExample {

	@Test
	public void openProfile() throws Exception {
		ApiServer server = new ApiServer();
		server.addUser("taro", "token-taro", "Taro", "");
		ApiServer.User hanako = server.addUser("hanako", "token-hanako", "Hanako",
				"Sketches and green tea. Portfolio: https://example.com/hanako");
		server.addGroup("tea", "Tea club", "Green tea every Friday", "hanako", true, "taro");
		server.addGroup("ink", "Ink drawing", "Pens, brushes and paper", "taro", true, "hanako");

		Application app = RuntimeEnvironment.getApplication();
		ResourceUtils.setup(app);
		ApiClient.setBaseUrl(server.url());
		// taro's Builder is built twice, once for AccountStore and once for startProfile. The two
		// values are equal, since equality goes by uid.
		UserValue.Builder me = new UserValue.Builder();
		me.uid = "taro";
		me.token = "token-taro";
		me.name = "Taro";
		me.canAddFriends = true;
		AccountStore.setCurrentUser(me.build());
		// hanako's value carries no token. canAddFriends stays false and the location stays NaN.
		UserValue.Builder other = new UserValue.Builder();
		other.uid = hanako.uid;
		other.name = hanako.name;
		other.description = hanako.description;
		ProfileActivity.startProfile(me.build(), other.build());

		ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().visible().get();
		ViewGroup groups = (ViewGroup) view(activity, "nakamap_profile_profile_cover_content_public_groups_list");
		// Polls up to 250 times at 20 ms, about 5 seconds, until a group row exists. Unlike the
		// tests, it goes on and prints whatever is shown if none arrive.
		for (int i = 0; i < 250 && groups.getChildCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Name: " + text(activity, "nakamap_profile_profile_cover_content_name"));
		System.out.println("Description: " + text(activity, "nakamap_profile_profile_cover_content_description"));
		System.out.println(text(activity, "nakamap_profile_profile_cover_content_public_groups_title") + ":");
		for (int i = 0; i < groups.getChildCount(); i++) {
			System.out.println("- " + text(groups.getChildAt(i), "nakamap_profile_public_groups_list_title") + ": "
					+ text(groups.getChildAt(i), "nakamap_profile_public_groups_list_description") + " ("
					+ text(groups.getChildAt(i), "nakamap_profile_public_groups_list_number") + " members)");
		}

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which the w360dp-h640dp qualifiers set.
		// NATIVE graphics mode makes draw produce real pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, so target/ must already exist.
		FileOutputStream out = new FileOutputStream("target/profile.png");
		// PNG is lossless, so the quality argument of 100 has no effect.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/profile.png");
		server.stop();
	}

	private static View view(Object parent, String id) {
		int resId = ResourceUtils.getId("id", id);
		// Anything that is not a View is cast to ProfileActivity.
		return parent instanceof View ? ((View) parent).findViewById(resId) : ((ProfileActivity) parent).findViewById(resId);
	}

	private static String text(Object parent, String id) {
		return ((TextView) view(parent, id)).getText().toString();
	}
}
