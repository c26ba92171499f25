/*
 * An immutable group as ApiResponse.group parses it from API JSON. GroupValueConverter turns it
 * into a GroupDetailValue, mapping icon to iconUrl and canKick to a permission.
 */
package com.melvodor.nakamap.sdk;

/**
 * A group as the API sends it. canKick is the viewer's right to remove members.
 */
public final class GroupValue {
	public final String uid;
	public final String name;
	public final String description;
	public final String icon;
	public final String type;
	public final String streamHost;
	/**
	 * lastUpdated and membersCount are 0 when the JSON lacks them.
	 */
	public final long lastUpdated;
	public final int membersCount;
	public final boolean canKick;

	public GroupValue(final String uid, final String name, final String description, final String icon,
			final String type, final String streamHost, final long lastUpdated, final int membersCount,
			final boolean canKick) {
		this.uid = uid;
		this.name = name;
		this.description = description;
		this.icon = icon;
		this.type = type;
		this.streamHost = streamHost;
		this.lastUpdated = lastUpdated;
		this.membersCount = membersCount;
		this.canKick = canKick;
	}
}
