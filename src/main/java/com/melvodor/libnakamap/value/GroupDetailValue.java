/*
 * Holds a group's fields plus an optional permission and flattens them into a Parcel. It writes
 * six strings as one array, then the update time, the member count and a permission flag. CREATOR
 * reads them back in exactly that order, so any added field must be written and read at the same
 * position on both sides.
 */
package com.melvodor.libnakamap.value;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group as screens pass it on in a Bundle and LocalDatastore keeps it.
 */
public final class GroupDetailValue implements Parcelable {
	private final String uid;
	private final String name;
	private final String description;
	private final String iconUrl;
	private final long lastUpdated;
	private final int membersCount;
	private final String type;
	private final String streamHost;
	public final GroupPermissionValue permission;

	public GroupDetailValue(final String uid, final String name, final String description, final String iconUrl,
			final long lastUpdated, final int membersCount, final String type, final String streamHost,
			final GroupPermissionValue permission) {
		this.uid = uid;
		this.name = name;
		this.description = description;
		this.iconUrl = iconUrl;
		this.lastUpdated = lastUpdated;
		this.membersCount = membersCount;
		this.type = type;
		this.streamHost = streamHost;
		this.permission = permission;
	}

	public final String getUid() {
		return uid;
	}

	public final String getName() {
		return name;
	}

	public final String getDescription() {
		return description;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final long getLastUpdated() {
		return lastUpdated;
	}

	public final int getMembersCount() {
		return membersCount;
	}

	public final String getType() {
		return type;
	}

	public final String getStreamHost() {
		return streamHost;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		out.writeStringArray(new String[] { uid, name, description, iconUrl, type, streamHost });
		out.writeLong(lastUpdated);
		out.writeInt(membersCount);
		// Three cases fit in one int: -1 for no permission, 1 when canKick is true and 0 when it
		// is false. For example, a permission with canKick false writes 0 and reads back as a
		// permission whose canKick is false.
		out.writeInt(permission == null ? -1 : permission.canKick ? 1 : 0);
	}

	public static final Parcelable.Creator<GroupDetailValue> CREATOR = new Parcelable.Creator<GroupDetailValue>() {

		@Override
		public final GroupDetailValue createFromParcel(Parcel in) {
			String[] s = in.createStringArray();
			long lastUpdated = in.readLong();
			int membersCount = in.readInt();
			int canKick = in.readInt();
			// Array indices follow the write order: s[4] is type and s[5] is streamHost, though
			// the constructor takes them after the two counts.
			return new GroupDetailValue(s[0], s[1], s[2], s[3], lastUpdated, membersCount, s[4], s[5],
					canKick < 0 ? null : new GroupPermissionValue(canKick == 1));
		}

		@Override
		public final GroupDetailValue[] newArray(int size) {
			return new GroupDetailValue[size];
		}
	};
}
