/*
 * Reads a task work log from one entry, taking its id from "Work Info ID" and merging the
 * "Summary" and "Notes" attributes into one comment.
 */
package com.selvovo.connector.bmc.remedy.rest.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestTaskWorkInfo extends RemedyRestAbstractWorkInfo {

	public RemedyRestTaskWorkInfo(RemedyRestEntry entry) {
		super(entry);

	}

	@Override
	public List<RemedyRestAttachment> getAttachments() {
		List<RemedyRestAttachment> attachments = new ArrayList<RemedyRestAttachment>();

		for (int i = 1; i <= 3; i++) {
			attachments.add(new RemedyRestWorkInfoAttachment(entry, getWorkLogId(), i));
		}

		return attachments;
	}

	@Override
	public @Nullable String getCommentContent() {
		String summary = entry.getAttributeAsString("Summary");
		String notes = entry.getAttributeAsString("Notes");

		if (notes == null) {
			return summary;
		}

		// Returns the notes alone when there is no summary or the notes already begin with it; for
		// example, summary "Disk full" with notes "Disk full on host" gives the notes, while notes
		// "Cleared" give "Disk full - Cleared".
		if (summary == null || summary.equals(notes) || notes.startsWith(summary)) {
			return notes;
		}

		return summary + " - " + notes;
	}

	@Override
	protected String getSubmitterId() {
		return "WorkInfoSubmitter";
	}

	@Override
	protected @Nullable String getWorkLogIdUnchecked() {
		return entry.getAttributeAsString("Work Info ID");
	}

}
