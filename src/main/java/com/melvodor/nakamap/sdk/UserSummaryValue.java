/*
 * An immutable user summary whose equality rests on uid alone. sameUid is shared with UserValue,
 * so the two types compare equal to each other and hash alike.
 */
package com.melvodor.nakamap.sdk;

/**
 * The short form of a user, as lists and chats hold it. It is equal to a UserSummaryValue or a
 * UserValue with the same uid, so that AccountStore.getOwnUsers().contains finds it.
 */
public final class UserSummaryValue {
	public final String uid;
	public final String name;
	public final String description;
	public final String icon;
	public final String extId;
	public final int type;
	public final long contactId;

	public UserSummaryValue(final String uid, final String name, final String description, final String icon,
			final String extId, final int type, final long contactId) {
		this.uid = uid;
		this.name = name;
		this.description = description;
		this.icon = icon;
		this.extId = extId;
		this.type = type;
		this.contactId = contactId;
	}

	@Override
	public final boolean equals(final Object o) {
		// No other field counts: two summaries with uid "ana" but different names are equal.
		return sameUid(uid, o);
	}

	@Override
	public final int hashCode() {
		// Gives the same hash as UserValue.hashCode for the same uid, so hashed sets and maps
		// holding either type find matches across them.
		return uid == null ? 0 : uid.hashCode();
	}

	/**
	 * Reads o's uid only when o is a UserValue or a UserSummaryValue. Any other type, or null,
	 * leaves other null and gives false. A null own uid is never equal to anything.
	 */
	static boolean sameUid(final String uid, final Object o) {
		String other = o instanceof UserValue ? ((UserValue) o).uid
				: o instanceof UserSummaryValue ? ((UserSummaryValue) o).uid : null;
		return uid != null && uid.equals(other);
	}
}
