/*
 * Reads a standard work log from one entry, taking its id from "Work Log ID" and its comment from
 * "Detailed Description".
 */
package com.selvovo.connector.bmc.remedy.rest.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestStandardWorkInfo extends RemedyRestAbstractWorkInfo {

	public RemedyRestStandardWorkInfo(RemedyRestEntry entry) {
		super(entry);

	}

	@Override
	public List<RemedyRestAttachment> getAttachments() {
		List<RemedyRestAttachment> attachments = new ArrayList<RemedyRestAttachment>();

		// Builds three attachment views, numbered 1 to 3, with no check that each slot holds a
		// file; getWorkLogId throws here if the id is missing.
		for (int i = 1; i <= 3; i++) {
			attachments.add(new RemedyRestWorkLogAttachment(entry, getWorkLogId(), i));
		}

		return attachments;
	}

	@Override
	public @Nullable String getCommentContent() {
		return entry.getAttributeAsString("Detailed Description");
	}

	@Override
	protected String getSubmitterId() {
		return "Work Log Submitter";
	}

	@Override
	protected @Nullable String getWorkLogIdUnchecked() {
		return entry.getAttributeAsString("Work Log ID");
	}

}
