package com.selvovo.connector.blueprint;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.blueprint.schema.BlueprintFieldTemplates;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintArtifactUrlBuilder extends BlueprintUrlBuilder {
	/**
	 * The value -1 marks "no artifact set"; constructArtifactUrl rejects any id that is not
	 * positive, so 0 is rejected too.
	 */
	private long artifactId = -1;

	@Nullable
	private String attachmentId;

	@Nullable
	private String commentId;

	/**
	 * A HashMap gives no ordering, so query parameters may appear in any order in the URL; each
	 * key appears at most once, and repeating a call just overwrites the same value.
	 */
	private final Map<String, String> queryParams = new HashMap<String, String>();

	/**
	 * Build a URL for the given project.
	 * 
	 * @param project
	 */
	@Override
	public BlueprintArtifactUrlBuilder forProject(ValueWithLabel project) {
		super.forProject(project);
		return this;
	}

	/**
	 * Add the id of an artifact to a URL
	 * 
	 * @param id
	 */
	public BlueprintArtifactUrlBuilder forArtifact(long id) {
		this.artifactId = id;
		return this;
	}

	public BlueprintArtifactUrlBuilder forArtifact(ArtifactHandle handle) {
		// Both the project and the id must be present on the handle; the casts assume the project
		// is a ValueWithLabel and the id a Long.
		return forProject(handle.getAttributeChecked(ArtifactFields.PROJECT)).forArtifact(
				handle.getAttributeChecked(BlueprintFieldTemplates.ID));
	}

	/**
	 * Add the id of a attachment to a URL
	 * 
	 * @param attachmentIdParameter
	 */
	public BlueprintArtifactUrlBuilder forAttachment(String attachmentIdParameter) {
		this.attachmentId = attachmentIdParameter;
		return this;
	}

	/**
	 * Add the id of a comment to a URL
	 * 
	 * @param commentIdParameter
	 */
	public BlueprintArtifactUrlBuilder forComment(String commentIdParameter) {
		this.commentId = commentIdParameter;
		return this;
	}

	/**
	 * Request all traces in the artifact response
	 */
	public BlueprintArtifactUrlBuilder returnTraces() {
		this.queryParams.put("traces", "All");
		return this;
	}

	/**
	 * Request attachments in the artifact response
	 */
	public BlueprintArtifactUrlBuilder returnAttachments() {
		this.queryParams.put("attachments", Boolean.TRUE.toString());
		return this;
	}

	/**
	 * Request comments in the artifact response
	 */
	public BlueprintArtifactUrlBuilder returnComments() {
		this.queryParams.put("comments", Boolean.TRUE.toString());
		return this;
	}

	/**
	 * Request inline CSS in the artifact response
	 */
	public BlueprintArtifactUrlBuilder inlineCss() {
		this.queryParams.put("inlinecss", Boolean.TRUE.toString());
		return this;
	}

	/**
	 * Request the artifact content in the artifact response
	 */
	public BlueprintArtifactUrlBuilder returnContent() {
		this.queryParams.put("content", Boolean.TRUE.toString());
		return this;
	}

	/**
	 * Request the properties in the artifact response
	 */
	public BlueprintArtifactUrlBuilder returnProperties() {
		this.queryParams.put("properties", Boolean.TRUE.toString());
		return this;
	}

	/**
	 * List Artifacts in the project
	 */
	public String toArtifactListUrl() {
		// Query parameters apply to the list URL as well as to the single-artifact URL.
		final StringBuilder sb = constructArtifactListUrl();
		appendQueryParams(sb);
		return sb.toString();
	}

	/**
	 * Retrieve a single artifact
	 */
	public String toArtifactUrl() {
		final StringBuilder sb = constructArtifactUrl();
		appendQueryParams(sb);
		return sb.toString();
	}

	/**
	 * Get traceability information from a single artifact
	 */
	public String toArtifactTraceUrl() {
		// The sub-resource URLs such as this one never carry the collected query parameters.
		return constructArtifactUrl().append("/traces").toString();
	}

	/**
	 * Get the artifact as an image
	 */
	public String toArtifactImageUrl() {
		return constructArtifactUrl().append("/image").toString();
	}

	/**
	 * Get the children of this artifact
	 */
	public String toArtifactChildrenUrl() {
		return constructArtifactUrl().append("/children").toString();
	}

	/**
	 * Get the attachments for this artifact
	 */
	public String toAttachmentListUrl() {
		return constructArtifactUrl().append("/attachments").toString();
	}

	/**
	 * Get the attachment for an artifact
	 */
	public String toAttachmentUrl() {
		// The attachment id must be set first, otherwise this throws IllegalStateException; it is
		// appended as given, without encoding.
		Preconditions.checkState(!Strings.isNullOrEmpty(attachmentId), "Attachment id is required to build URL");
		StringBuilder sb = new StringBuilder();
		sb.append(toAttachmentListUrl());
		sb.append('/');
		sb.append(attachmentId);
		return sb.toString();
	}

	public String toAddCommentUrl() {
		return constructArtifactUrl().append("/comments").toString();
	}

	/**
	 * Reply to this comment
	 */
	public String toReplyToCommentUrl() {
		// The comment id must be set first. Example: artifact 42 and comment "7" give
		// ".../artifacts/42/comments/7/replies".
		Preconditions.checkState(!Strings.isNullOrEmpty(commentId), "Comment id is required to build URL");
		StringBuilder sb = constructArtifactUrl();
		sb.append("/comments/");
		sb.append(commentId);
		sb.append("/replies");
		return sb.toString();
	}

	private StringBuilder constructArtifactListUrl() {
		return toProjectUrl().append("/artifacts");
	}

	private StringBuilder constructArtifactUrl() {
		// Every artifact-level URL passes through here, so all of them throw IllegalStateException
		// until forArtifact has been called with a positive id.
		Preconditions.checkState(artifactId > 0, "Artifact id is required to build URL");
		final StringBuilder sb = constructArtifactListUrl();
		sb.append('/');
		sb.append(artifactId);
		return sb;
	}

	private void appendQueryParams(StringBuilder sb) {
		// With no parameters the URL is left unchanged, with no trailing "?".
		if (queryParams.isEmpty()) {
			return;
		}
		// The first parameter is prefixed with "?" and the rest with "&", for example
		// "?comments=true&content=true". Keys and values are not URL-encoded.
		char firstChar = '?';
		for (Map.Entry<String, String> param : queryParams.entrySet()) {
			sb.append(firstChar);
			sb.append(param.getKey());
			sb.append("=");
			sb.append(param.getValue());
			firstChar = '&';
		}
	}
}
