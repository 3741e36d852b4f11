/*
 * Holds the properties of one requirement: long timestamps, document id, simulation URLs, text,
 * description, creator and modifier ids, index, and the completion and sync flags. Deserialization
 * fills the fields. The builder sets only syncEnabled and chapterId and leaves the rest at null or
 * 0. Most getters are package-private and are read through IRiseRequirement's delegating getters.
 */
package com.selvovo.connector.irise.model;

import org.eclipse.jdt.annotation.Nullable;

public class IRiseRequirementProperties {
	/**
	 * A primitive, so a timestamp missing from the data reads as 0 rather than null.
	 */
	private long createdTime;
	private String docId;
	private long lastModifiedTime;
	private String simulationUrl;
	private String chapterSimulationUrl;
	private String text;
	private String lastModifiedBy;
	private String createdBy;
	private String index;
	
	@Nullable
	private final String chapterId;
	
	private final Boolean syncEnabled;

	@Nullable
	private String description;

	@Nullable
	private Boolean completed;

	public static final class IRiseRequirementPropertiesBuilder {

		private Boolean syncEnabled;
		private String chapterId;

		private IRiseRequirementPropertiesBuilder() {

		}

		public IRiseRequirementPropertiesBuilder setSyncEnabled(Boolean syncEnabled) {
			this.syncEnabled = syncEnabled;
			return this;
		}

		public IRiseRequirementPropertiesBuilder setChapterId(String chapterId) {
			this.chapterId = chapterId;
			return this;
		}

		public IRiseRequirementProperties build() {
			return new IRiseRequirementProperties(this);
		}
	}

	public static IRiseRequirementPropertiesBuilder builder() {
		return new IRiseRequirementPropertiesBuilder();
	}

	/**
	 * The only constructor; it copies just the two builder values, so a built instance has no
	 * text, times, ids or URLs.
	 */
	private IRiseRequirementProperties(IRiseRequirementPropertiesBuilder builder) {
		this.syncEnabled = builder.syncEnabled;
		this.chapterId = builder.chapterId;
	}

	long getCreatedTime() {
		return createdTime;
	}

	@Nullable
	String getDocId() {
		return docId;
	}

	long getLastModifiedTime() {
		return lastModifiedTime;
	}

	@Nullable
	String getSimulationUrl() {
		return simulationUrl;
	}

	@Nullable
	String getChapterSimulationUrl() {
		return chapterSimulationUrl;
	}

	@Nullable
	String getText() {
		return text;
	}

	@Nullable
	String getLastModifiedBy() {
		return lastModifiedBy;
	}

	@Nullable
	String getCreatedBy() {
		return createdBy;
	}

	@Nullable
	public String getDescription() {
		return this.description;
	}

	@Nullable
	public Boolean getCompleted() {
		return this.completed;
	}
	
	@Nullable
	String getIndex(){
		return index;
	}
	
	@Nullable
	Boolean getSyncEnabled() {
		return this.syncEnabled;
	}

}
