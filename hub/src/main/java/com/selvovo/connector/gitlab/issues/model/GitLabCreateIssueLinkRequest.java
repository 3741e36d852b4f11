/*
 * Immutable holder of a target project ID, a target issue IID and a link type. Gson serializes
 * these under the snake_case names in the annotations.
 */
package com.selvovo.connector.gitlab.issues.model;

import com.google.gson.annotations.SerializedName;

public class GitLabCreateIssueLinkRequest {
	@SerializedName("target_project_id")
	private final String targetProjectId;
	@SerializedName("target_issue_iid")
	private final Long targetIssueIid;
	@SerializedName("link_type")
	private final String linkType;

	public GitLabCreateIssueLinkRequest(String targetProjectId, Long targetIssueIid, String linkType) {
		this.targetProjectId = targetProjectId;
		this.targetIssueIid = targetIssueIid;
		this.linkType = linkType;
	}
}
