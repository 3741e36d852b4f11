/*
 * Reads a work log from two entries. The comment content and the work log id come from the
 * delegating entry. View access, dates, submitter and attachments come from the original entry
 * passed to the superclass.
 */
package com.selvovo.connector.bmc.remedy.rest.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestServiceRequestWorkInfo extends RemedyRestAbstractWorkInfo {

	private final RemedyRestEntry delegatingEntry;
	
	public RemedyRestServiceRequestWorkInfo(RemedyRestEntry delegatingEntry, RemedyRestEntry originalEntry) {
		super(originalEntry);
		this.delegatingEntry = delegatingEntry;
	}


	@Override
	public List<RemedyRestAttachment> getAttachments() {
		List<RemedyRestAttachment> attachments = new ArrayList<RemedyRestAttachment>();

		for (int i = 1; i <= 3; i++) {
			// getWorkLogId throws when the delegating entry has no "Work Log ID", so hasWorklogId
			// should be checked before asking for attachments.
			attachments.add(new RemedyRestWorkInfoAttachment(entry, getWorkLogId(), i));
		}

		return attachments;
	}

	@Override
	public @Nullable String getCommentContent() {
		return delegatingEntry.getAttributeAsString("Detailed Description");
	}


	@Override
	protected String getSubmitterId() {
		return "WorkInfoSubmitter";
	}

	@Override
	protected @Nullable String getWorkLogIdUnchecked() {
		return delegatingEntry.getAttributeAsString("Work Log ID");
	}

}
