/*
 * Holds one immutable flag set at construction; GroupDetailValue parcels it as an int.
 */
package com.melvodor.libnakamap.value;

/**
 * What the viewer may do in a group.
 */
public final class GroupPermissionValue {
	public final boolean canKick;

	public GroupPermissionValue(final boolean canKick) {
		this.canKick = canKick;
	}
}
