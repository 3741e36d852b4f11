/*
 * Read-only view of one work log's comment, visibility, creation date, submitter and attachments;
 * in the implementations shown, getWorkLogId throws when hasWorklogId is false.
 */
package com.selvovo.connector.bmc.remedy.rest.model;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public interface RemedyRestWorkInfo {

	public @Nullable String getCommentContent();

	public boolean isPrivateComment();

	public @Nullable String getCreatedDate();

	public List<RemedyRestAttachment> getAttachments();

	public @Nullable String getSubmitter();

	public boolean hasWorklogId();

	public String getWorkLogId();

}
