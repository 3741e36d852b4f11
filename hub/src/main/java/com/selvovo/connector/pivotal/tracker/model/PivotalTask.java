/*
 * Adds a parent story id, a completion flag and a position to the shared artifact fields; each is
 * read from JSON or set directly and may be null.
 */
package com.selvovo.connector.pivotal.tracker.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalTask extends PivotalArtifact {
	/**
	 * The story id is kept as a string here, while neighbour ids in PivotalNonTaskArtifact are
	 * numbers converted on demand.
	 */
	@SerializedName("story_id")
	private String storyId;

	@SerializedName("complete")
	private Boolean complete;

	@SerializedName("position")
	private Long position;

	public void setStoryId(String storyId) {
		this.storyId = storyId;
	}

	@Nullable
	public String getStoryId() {
		return storyId;
	}

	public void setComplete(Boolean complete) {
		this.complete = complete;
	}

	@Nullable
	public Boolean getComplete() {
		return complete;
	}

	public void setPosition(Long position) {
		this.position = position;
	}

	@Nullable
	public Long getPosition() {
		return position;
	}
}
