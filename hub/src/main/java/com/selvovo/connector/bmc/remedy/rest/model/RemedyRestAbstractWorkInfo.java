/*
 * Reads a fetched work log through a wrapped RemedyRestEntry, with subclasses supplying the
 * submitter field name and the source of the work log id. hasWorklogId lets callers test for an id
 * before calling getWorkLogId, which throws NullPointerException when the id is missing.
 */
package com.selvovo.connector.bmc.remedy.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Strings;

import org.eclipse.jdt.annotation.Nullable;

public abstract class RemedyRestAbstractWorkInfo implements RemedyRestWorkInfo {

	protected final RemedyRestEntry entry;

	public RemedyRestAbstractWorkInfo(RemedyRestEntry entry) {
		this.entry = entry;
	}

	public boolean isPrivateComment() {

		String viewAccess = entry.getAttributeAsString("View Access");
		// A missing or empty "View Access" counts as private, and only the exact value "Public"
		// makes the comment non-private.
		if (Strings.isNullOrEmpty(viewAccess)) {
			return true;
		} else {
			return !checkNotNull(viewAccess).equals("Public");
		}
	}

	public @Nullable String getCreatedDate() {
		return entry.getAttributeAsString("Submit Date");
	}

	public @Nullable String getSubmitter() {
		return entry.getAttributeAsString(getSubmitterId());
	}

	protected abstract String getSubmitterId();

	@Nullable
	protected abstract String getWorkLogIdUnchecked();

	@Override
	public boolean hasWorklogId() {
		return getWorkLogIdUnchecked() != null;
	}

	@Override
	public String getWorkLogId() {
		return checkNotNull(getWorkLogIdUnchecked(), "Work log id was not expected to be null");
	}

}
