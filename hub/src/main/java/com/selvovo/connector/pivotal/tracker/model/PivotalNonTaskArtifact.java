/*
 * Extends the shared artifact fields with followers, a URL, comments and neighbour ids read from
 * JSON. List getters turn a missing list into an empty immutable one, and the attachment getters
 * gather attachments from every comment. Neighbour ids are stored as Long but handed out and
 * accepted as strings.
 */
package com.selvovo.connector.pivotal.tracker.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class PivotalNonTaskArtifact extends PivotalArtifact {
	@SerializedName("follower_ids")
	private List<Long> followerIds;

	@SerializedName("url")
	private String url;

	@SerializedName("comments")
	private List<PivotalComment> comments;

	@SerializedName("after_id")
	private Long afterId;

	@SerializedName("before_id")
	private Long beforeId;

	@NonNull
	public List<Long> getFollowerIds() {
		return MoreObjects.firstNonNull(followerIds, ImmutableList.of());
	}

	@Nullable
	public String getUrl() {
		return url;
	}

	public void setFollowerIds(List<Long> followerIds) {
		this.followerIds = followerIds;
	}

	@NonNull
	public List<PivotalComment> getComments() {
		return MoreObjects.firstNonNull(comments, ImmutableList.of());
	}

	public void setComments(List<PivotalComment> comments) {
		this.comments = comments;
	}

	@NonNull
	public List<PivotalGoogleLink> getGoogleAttachmentLinks() {
		// Flattens each comment's Google links and drops repeats by PivotalGoogleLink.equals, that
		// is, by same link and title; a link attached in two comments appears once.
		if (comments != null) {
			return comments.stream().flatMap(c -> c.getGoogleAttachments().stream()).distinct()
					.collect(Collectors.toList());
		}
		return ImmutableList.of();
	}

	@NonNull
	public List<PivotalFileAttachment> getFileAttachments() {
		if (comments != null) {
			// Applies the same flattening to file attachments; repeats are dropped by
			// PivotalFileAttachment's own equals.
			return comments.stream().flatMap(c -> c.getFileAttachments().stream()).distinct()
					.collect(Collectors.toList());
		}
		return ImmutableList.of();
	}

	@Nullable
	public String getAfterId() {
		return afterId == null ? null : afterId.toString();
	}

	public void setAfterId(String afterId) {
		// A null argument leaves the current value untouched rather than clearing it; "123" is
		// stored as 123L and read back as "123".
		if (afterId != null) {
			this.afterId = parseLong(afterId);
		}
	}

	@Nullable
	public String getBeforeId() {
		return beforeId == null ? null : beforeId.toString();
	}

	public void setBeforeId(String beforeId) {
		if (beforeId != null) {
			this.beforeId = parseLong(beforeId);
		}
	}

	/**
	 * Text that is not a valid long, such as "abc" or a number beyond Long range, becomes a
	 * LinkedArtifactNotFoundException wrapping the parse error.
	 */
	private Long parseLong(String linkId) {
		try {
			return Long.parseLong(linkId);
		} catch (NumberFormatException e) {
			throw new LinkedArtifactNotFoundException("Invalid artifact ID", e);
		}
	}
}
