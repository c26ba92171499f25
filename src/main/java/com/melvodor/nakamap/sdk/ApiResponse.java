/*
 * Each response class takes the parsed JSONObject in a public constructor, which ApiClient calls
 * by reflection, and reads its fields through the shared user and group parsers. Fields read with
 * getX are required and throw JSONException when absent, which ApiClient reports as an error.
 * Fields read with optX fall back to defaults.
 */
package com.melvodor.nakamap.sdk;

import com.melvodor.libnakamap.value.GroupDetailValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers of the API, each built from its JSON by ApiClient.
 */
public final class ApiResponse {

	public static final class UserProfileResponse {
		public final UserGroupsValue userGroups;

		public UserProfileResponse(final JSONObject json) throws JSONException {
			List<GroupDetailValue> groups = new ArrayList<GroupDetailValue>();
			JSONArray array = json.getJSONArray("groups");
			for (int i = 0; i < array.length(); i++) {
				// Each group gets a permission built from its can_kick field through the
				// converter.
				groups.add(GroupValueConverter.toGroupDetailValue(group(array.getJSONObject(i))));
			}
			userGroups = new UserGroupsValue(user(json.getJSONObject("user")), groups);
		}
	}

	public static final class UserImages {
		public final String uid;
		public final String icon;
		public final String cover;

		/**
		 * Not public, so ApiClient cannot use this class as a response type; UserImagesResponse
		 * wraps it and reads the same top-level object.
		 */
		UserImages(final JSONObject json) throws JSONException {
			uid = json.getString("uid");
			icon = json.optString("icon");
			cover = json.optString("cover");
		}
	}

	public static final class UserImagesResponse {
		public final UserImages images;

		public UserImagesResponse(final JSONObject json) throws JSONException {
			images = new UserImages(json);
		}
	}

	public static final class IconResponse {
		public final String icon;

		public IconResponse(final JSONObject json) throws JSONException {
			icon = json.getString("icon");
		}
	}

	public static final class BlockResponse {
		public final boolean success;

		public BlockResponse(final JSONObject json) {
			// False when success is missing.
			success = json.optBoolean("success");
		}
	}

	public static final class GroupResponse {
		public final GroupValue group;

		public GroupResponse(final JSONObject json) throws JSONException {
			group = group(json.getJSONObject("group"));
		}
	}

	public static final class PrivateChatResponse {
		public final GroupDetailValue group;

		public PrivateChatResponse(final JSONObject json) throws JSONException {
			group = GroupValueConverter.toGroupDetailValue(group(json.getJSONObject("group")));
		}
	}

	static UserValue user(final JSONObject json) throws JSONException {
		UserValue.Builder builder = new UserValue.Builder();
		builder.uid = json.getString("uid");
		builder.name = json.optString("name");
		builder.description = json.optString("description");
		builder.icon = json.optString("icon");
		builder.cover = json.optString("cover");
		builder.extId = json.optString("ext_id");
		// Missing fields take defaults: empty strings for text, -1 for contact_id, false for
		// can_add_friends and 0 for updated_at. The location fields become NaN when absent and are
		// narrowed to float.
		builder.contactId = json.optLong("contact_id", -1L);
		builder.canAddFriends = json.optBoolean("can_add_friends");
		builder.lat = (float) json.optDouble("lat", Double.NaN);
		builder.lng = (float) json.optDouble("lng", Double.NaN);
		builder.updatedAt = json.optLong("updated_at");
		return builder.build();
	}

	static GroupValue group(final JSONObject json) throws JSONException {
		// Only uid is required; for example, {"uid":"g1"} gives empty strings, zero counts and
		// canKick false.
		return new GroupValue(json.getString("uid"), json.optString("name"), json.optString("description"),
				json.optString("icon"), json.optString("type"), json.optString("stream_host"),
				json.optLong("last_updated"), json.optInt("members_count"), json.optBoolean("can_kick"));
	}
}
