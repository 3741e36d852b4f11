/*
 * Represents one numbered attachment slot of a work-info entry. It reads the submit date and
 * submitter from the wrapped entry and gives each slot an identifier that combines the log id with
 * the slot number.
 */
package com.selvovo.connector.bmc.remedy.rest.model;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestWorkInfoAttachment extends RemedyRestAbstractAttachment {
	private final int attachmentNumber;
	private final String ID;

	public RemedyRestWorkInfoAttachment(RemedyRestEntry entry, String workLogId, int attachmentNumber) {
		super(entry);
		this.attachmentNumber = attachmentNumber;
		// The id joins the log id and slot number with "::", so "WI7" and slot 2 give "WI7::2".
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
		return entry.getAttributeAsString("WorkInfoSubmitter");
	}

	@Override
	protected String getAttachmentBase() {
		// The slot number is appended directly to the prefix, so slot 1 yields "z2AF_Attachment1".
		return "z2AF_Attachment" + attachmentNumber;
	}

}
