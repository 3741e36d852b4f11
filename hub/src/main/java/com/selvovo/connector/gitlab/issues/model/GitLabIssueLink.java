/*
 * Issue with link details added. The link ID is read from issue_link_id or epic_issue_id, and each
 * link type check is an exact string match.
 */
package com.selvovo.connector.gitlab.issues.model;

import com.google.gson.annotations.SerializedName;

public class GitLabIssueLink extends GitLabIssue {
	@SerializedName("link_type")
	private String linkType;

	@SerializedName(
		value = "issue_link_id",
		alternate = "epic_issue_id")
	private Long linkId;

	public Long getLinkId() {
		return linkId;
	}

	public boolean isBlocksLink() {
		return linkType.equals("blocks");
	}

	public boolean isBlockedByLink() {
		return linkType.equals("is_blocked_by");
	}

	public boolean isRelatesToLink() {
		return linkType.equals("relates_to");
	}
}
