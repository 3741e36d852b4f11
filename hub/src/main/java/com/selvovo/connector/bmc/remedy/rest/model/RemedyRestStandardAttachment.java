/*
 * Reads a standard work log attachment's id, date and submitter from fixed attributes of the
 * entry, and its file details from the map under "z2AF Work Log01".
 */
package com.selvovo.connector.bmc.remedy.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestStandardAttachment extends RemedyRestAbstractAttachment {

	public RemedyRestStandardAttachment(RemedyRestEntry entry) {
		super(entry);
	}

	@Override
	public String getAttachmentId() {
		// Throws NullPointerException with this message when the entry has no "CFG Attachment ID".
		return checkNotNull(entry.getAttributeAsString("CFG Attachment ID"), "Attachment id was not expected to be null");
	}

	@Override
	public @Nullable String getCreatedDate() {
		return entry.getAttributeAsString("Attachment Submit Date");
	}

	@Override
	public @Nullable String getSubmitter() {
		return entry.getAttributeAsString("Attachment Submitter");
	}

	@Override
	protected String getAttachmentBase() {
		return "z2AF Work Log01";
	}

}
