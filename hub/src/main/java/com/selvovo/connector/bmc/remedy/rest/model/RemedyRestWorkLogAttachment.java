/*
 * Represents one numbered attachment slot of a work-log entry, with the same shape as the
 * work-info variant. It reads the submitter from its own attribute, uses a different slot prefix,
 * and builds the same kind of composite id.
 */
package com.selvovo.connector.bmc.remedy.rest.model;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestWorkLogAttachment extends RemedyRestAbstractAttachment {
	private final int attachmentNumber;
	private final String ID;

	public RemedyRestWorkLogAttachment(RemedyRestEntry entry, String workLogId, int attachmentNumber) {
		super(entry);
		this.attachmentNumber = attachmentNumber;
		// The id joins the log id and slot number with "::", so "WL5" and slot 3 give "WL5::3".
		ID = workLogId + "::" + attachmentNumber;
	}

	@Override
	public String getAttachmentId() {
		return ID;
	}

	@Override
	@Nullable
	public String getCreatedDate() {
		return entry.getAttributeAsString("Submit Date");
	}

	@Override
	@Nullable
	public String getSubmitter() {
		return entry.getAttributeAsString("Work Log Submitter");
	}

	@Override
	protected String getAttachmentBase() {
		// The prefix literal already ends in "0", so slot 1 yields "z2AF Work Log01".
		return "z2AF Work Log0" + attachmentNumber;
	}

}
