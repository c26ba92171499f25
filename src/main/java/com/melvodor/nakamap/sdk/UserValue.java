/*
 * An immutable user built only through Builder. The package-private constructor copies each field
 * from a Builder, and Builder(UserValue) copies each one back. To change a value, build a Builder
 * from it, set fields and call build. Equality and hashing go by uid alone, through
 * UserSummaryValue.
 */
package com.melvodor.nakamap.sdk;

/**
 * A user as the API sends it. lat and lng are NaN when the location is unknown (offline), and
 * contactId is -1 when the user is not a contact of the viewer. Two values are equal when their
 * uids are.
 */
public final class UserValue {
	public final String uid;
	public final String token;
	public final String name;
	public final String description;
	public final String icon;
	public final String cover;
	public final String extId;
	public final float lat;
	public final float lng;
	public final long updatedAt;
	public final long contactId;
	public final boolean canAddFriends;

	/**
	 * Package-private, so code outside the package creates values only through Builder.build.
	 */
	UserValue(final Builder builder) {
		uid = builder.uid;
		token = builder.token;
		name = builder.name;
		description = builder.description;
		icon = builder.icon;
		cover = builder.cover;
		extId = builder.extId;
		lat = builder.lat;
		lng = builder.lng;
		updatedAt = builder.updatedAt;
		contactId = builder.contactId;
		canAddFriends = builder.canAddFriends;
	}

	@Override
	public final boolean equals(final Object o) {
		// Delegates to UserSummaryValue.sameUid, so a UserValue and a UserSummaryValue with the
		// same uid are equal in both directions.
		return UserSummaryValue.sameUid(uid, o);
	}

	@Override
	public final int hashCode() {
		// Matches UserSummaryValue.hashCode, which keeps the cross-type equality consistent in
		// hashed collections.
		return uid == null ? 0 : uid.hashCode();
	}

	/**
	 * Fields are public and mutable. build copies them into a new value, so later changes to the
	 * Builder leave values already built untouched.
	 */
	public static final class Builder {
		public String uid;
		public String token;
		public String name;
		public String description;
		public String icon;
		public String cover;
		public String extId;
		/**
		 * NaN marks an unknown location. Test it with Float.isNaN, because NaN never equals
		 * itself, not even NaN.
		 */
		public float lat = Float.NaN;
		public float lng = Float.NaN;
		public long updatedAt;
		/**
		 * A Builder left at its defaults gives contactId -1, the no-contact value.
		 */
		public long contactId = -1L;
		public boolean canAddFriends;

		public Builder() {
		}

		/**
		 * Copies every field, so building without changes gives a value equal in every field.
		 * Setting name on this copy, for example, renames only the newly built value.
		 */
		public Builder(final UserValue user) {
			uid = user.uid;
			token = user.token;
			name = user.name;
			description = user.description;
			icon = user.icon;
			cover = user.cover;
			extId = user.extId;
			lat = user.lat;
			lng = user.lng;
			updatedAt = user.updatedAt;
			contactId = user.contactId;
			canAddFriends = user.canAddFriends;
		}

		public final UserValue build() {
			return new UserValue(this);
		}
	}
}
