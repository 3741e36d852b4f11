/*
 * Wraps a list reply whose values arrive as plain strings. An absent array comes back as an
 * immutable empty list.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaValueOptionsApiListResponse implements BugzillaAbstractApiListResponse<String> {
	@Nullable
	private List<String> values;

	@Override
	public List<String> getUnderlyingObjects() {
		return MoreObjects.firstNonNull(values, ImmutableList.of());
	}
}
