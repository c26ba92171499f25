/*
 * Keeps own users in a static copy-on-write list, plus the uid of the current one. getCurrentUser
 * looks that uid up in the list each time, so it returns the latest saved value for that uid, or
 * null before any setCurrentUser.
 */
package com.melvodor.nakamap.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The users logged in on this device, kept in memory. The host app sets the current one.
 */
public final class AccountStore {
	private static final List<UserValue> ownUsers = new CopyOnWriteArrayList<UserValue>();
	private static String currentUid;

	public static List<UserValue> getOwnUsers() {
		return ownUsers;
	}

	/**
	 * The current user as last saved.
	 */
	public static UserValue getCurrentUser() {
		return getUser(currentUid);
	}

	public static void setCurrentUser(final UserValue user) {
		saveUser(user);
		currentUid = user.uid;
	}

	public static UserValue getUser(final String uid) {
		for (UserValue user : ownUsers) {
			if (user.uid.equals(uid)) {
				return user;
			}
		}
		return null;
	}

	/**
	 * Replaces the own user with the same uid, or adds it.
	 */
	public static synchronized void saveUser(final UserValue user) {
		// indexOf relies on UserValue's equals. Making the method synchronized keeps two savers
		// from both adding the same user.
		int index = ownUsers.indexOf(user);
		if (index >= 0) {
			ownUsers.set(index, user);
		} else {
			ownUsers.add(user);
		}
	}
}
