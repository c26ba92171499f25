package com.melvodor.libnakamap.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melvodor.nakamap.sdk.AccountStore;
import com.melvodor.nakamap.sdk.ApiClient;
import com.melvodor.nakamap.sdk.ResourceUtils;
import com.melvodor.nakamap.sdk.UserValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

	@Test
	public void showsTheNameFromTheExtrasAndClosesWhenTheLoadFails() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ResourceUtils.setup(app);
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		ApiClient.setBaseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
		UserValue.Builder me = new UserValue.Builder();
		me.uid = "me";
		me.token = "t-me";
		AccountStore.setCurrentUser(me.build());
		UserValue.Builder other = new UserValue.Builder();
		other.uid = "hanako";
		other.name = "Hanako";
		ProfileActivity.startProfile(me.build(), other.build());

		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
		TextView name = (TextView) activity.findViewById(ResourceUtils.getId("id",
				"nakamap_profile_profile_cover_content_name"));
		assertEquals("Hanako", name.getText().toString());
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
	}
}
