/*
 * Copies an API group into the parcelable detail form.
 */
package com.melvodor.nakamap.sdk;

import com.melvodor.libnakamap.value.GroupDetailValue;
import com.melvodor.libnakamap.value.GroupPermissionValue;

public final class GroupValueConverter {

	/**
	 * The detail value that screens pass on and store; null for null.
	 */
	public static GroupDetailValue toGroupDetailValue(final GroupValue group) {
		if (group == null) {
			return null;
		}
		// Converted values always carry a permission, so parcelling them writes 0 or 1, never -1.
		return new GroupDetailValue(group.uid, group.name, group.description, group.icon, group.lastUpdated,
				group.membersCount, group.type, group.streamHost, new GroupPermissionValue(group.canKick));
	}
}
