/*
 * Pairs one user with a list of GroupDetailValue, storing both final references as passed without
 * copying the list.
 */
package com.melvodor.nakamap.sdk;

import com.melvodor.libnakamap.value.GroupDetailValue;

import java.util.List;

/**
 * A loaded profile: the user and the user's public groups.
 */
public final class UserGroupsValue {
	public final UserValue user;
	public final List<GroupDetailValue> groups;

	public UserGroupsValue(final UserValue user, final List<GroupDetailValue> groups) {
		this.user = user;
		this.groups = groups;
	}
}
