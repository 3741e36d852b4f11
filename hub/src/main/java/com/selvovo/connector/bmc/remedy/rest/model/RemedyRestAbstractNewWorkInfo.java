/*
 * Builds the attributes for a new work log entry. The constructor presets the type to "Chat" and
 * the secure flag to "No". Each setter writes one attribute under a field name that the subclass
 * supplies, so the same calls fill differently named fields in each subclass.
 */
package com.selvovo.connector.bmc.remedy.rest.model;

import org.eclipse.jdt.annotation.Nullable;

public abstract class RemedyRestAbstractNewWorkInfo extends RemedyRestEntry {
	public RemedyRestAbstractNewWorkInfo() {
		setAttribute(getWorkLogTypeId(), "Chat");
		setAttribute(getSecureFlagId(), "No");
	}

	public void setCommentContent(@Nullable String content) {
		setAttribute(getCommentContentId(), content);
	}

	public void setCommentPrivate(boolean isPrivate) {
		final String viewAccess = isPrivate ? "Internal" : "Public";
		setAttribute(getCommentViewAccessId(), viewAccess);
	}

	public void setSummaryFilename(String filename) {
		setAttribute(getFilenameId(), filename);
	}

	public void setAttachmentFilename(String filename) {
		// The key is the base with "1" appended; for example, "z2AF_Attachment" becomes
		// "z2AF_Attachment1".
		setAttribute(getAttachmentBase() + "1", filename);
	}

	public void setSubmitter(String submitter) {
		setAttribute(getSubmitterId(), submitter);
	}

	protected abstract String getWorkLogTypeId();

	protected abstract String getSecureFlagId();

	protected abstract String getCommentContentId();

	protected abstract String getCommentViewAccessId();

	protected abstract String getFilenameId();

	protected abstract String getAttachmentBase();

	protected abstract String getSubmitterId();
}
