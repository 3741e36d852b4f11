/*
 * Wraps the users array of a list reply. An absent array comes back as an immutable empty list.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaUserApiListResponse implements BugzillaAbstractApiListResponse<BugzillaUser> {
	@Nullable
	private List<BugzillaUser> users;

	@Override
	public List<BugzillaUser> getUnderlyingObjects() {
		return MoreObjects.firstNonNull(users, ImmutableList.of());
	}
}
