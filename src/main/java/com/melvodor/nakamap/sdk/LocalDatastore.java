/*
 * Stores values in one static synchronized map under keys made of the category, a slash and the
 * key. The helpers only build categories, such as GROUPS_ or CONTACTS_ followed by the user's uid,
 * so each user has separate groups and contacts.
 */
package com.melvodor.nakamap.sdk;

import com.melvodor.libnakamap.value.GroupDetailValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Values kept in memory by category and key. Groups, contacts and user images are categories of
 * the same map, so getValue reads them back too.
 */
public final class LocalDatastore {
	private static final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());

	public static void putValue(final String category, final String key, final Object value) {
		values.put(key(category, key), value);
	}

	public static Object getValue(final String category, final String key, final Object defaultValue) {
		Object value = values.get(key(category, key));
		// A stored null and a missing key both give defaultValue.
		return value != null ? value : defaultValue;
	}

	public static void saveGroup(final GroupDetailValue group, final String userUid) {
		putValue("GROUPS_" + userUid, group.getUid(), group);
	}

	public static GroupDetailValue getGroup(final String groupUid, final String userUid) {
		return (GroupDetailValue) getValue("GROUPS_" + userUid, groupUid, null);
	}

	public static void addContact(final UserSummaryValue user, final String userUid) {
		putValue("CONTACTS_" + userUid, user.uid, user);
	}

	/**
	 * Takes the owner first and the contact second, the reverse of addContact's order.
	 */
	public static void removeContact(final String userUid, final String contactUid) {
		values.remove(key("CONTACTS_" + userUid, contactUid));
	}

	public static void saveUserImages(final ApiResponse.UserImages images) {
		putValue("USER_IMAGES", images.uid, images);
	}

	private static String key(final String category, final String key) {
		// For example, saveGroup of group g1 for user u1 uses the key GROUPS_u1/g1.
		return category + "/" + key;
	}
}
