/*
 * Models the fields list reply, in which each field entry carries its allowed statuses under the
 * JSON key values. Both the outer fields list and each inner values list fall back to immutable
 * empty lists. Callers can therefore go from getUnderlyingObjects to getStatusOptions without null
 * checks.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaStatusApiListResponse
		implements BugzillaAbstractApiListResponse<BugzillaStatusApiListResponse.BugzillaStatuses> {
	public static class BugzillaStatuses {
		@SerializedName(value = "values")
		@Nullable
		private List<BugzillaStatus> statusOptions;

		public List<BugzillaStatus> getStatusOptions() {
			return MoreObjects.firstNonNull(statusOptions, ImmutableList.of());
		}
	}

	@Nullable
	private List<BugzillaStatuses> fields;

	@Override
	public List<BugzillaStatuses> getUnderlyingObjects() {
		return MoreObjects.firstNonNull(fields, ImmutableList.of());
	}
}
