/*
 * Represents one requirement as deserialized, with custom attributes, child requirements,
 * attachments and a nested properties object. Most getters delegate to that properties object and
 * return null when it is absent. List getters return immutable copies, or empty lists when the
 * field is null. Long timestamps are turned into Date values and URL strings into URI values. The
 * summary is the first line of the text.
 */
package com.selvovo.connector.irise.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class IRiseRequirement implements IRiseArtifact {
	/**
	 * Matches a line break with an optional preceding carriage return, so text using either "\n"
	 * or "\r\n" line endings splits the same way.
	 */
	private static final Pattern SUMMARY_PATTERN= Pattern.compile("\\r?\\n");
	
	@SerializedName("attributes")
	@Nullable
	private List<IRiseCustomAttribute> attributes;

	@SerializedName("chapterId")
	@Nullable
	private String chapterId;

	@SerializedName("parentId")
	@Nullable
	private String parentId;

	@SerializedName("children")
	@Nullable
	private List<IRiseRequirement> children;

	@SerializedName("id")
	@Nullable
	private String id;

	@SerializedName("properties")
	@Nullable
	private IRiseRequirementProperties properties;

	@SerializedName("attachments")
	@Nullable
	private List<IRiseAttachment> attachments;

	@NonNull
	public List<IRiseCustomAttribute> getCustomAttributes() {
		// The list is copied, so changes to the returned list never reach this requirement;
		// ImmutableList.copyOf throws NullPointerException if an element is null.
		return this.attributes != null ? ImmutableList.copyOf(this.attributes) : ImmutableList.of();
	}

	@Nullable
	public String getChapterId() {
		return this.chapterId;
	}

	@Nullable
	public String getParentId() {
		return this.parentId;
	}

	@NonNull
	public List<IRiseRequirement> getChildren() {
		if (this.children != null) {
			return ImmutableList.copyOf(this.children);
		}

		return ImmutableList.of();
	}

	@Nullable
	public Date getCreatedTime() {
		Date returnValue;
		if (this.properties != null) {
			// The stored time is epoch milliseconds in a primitive long, so properties without a
			// created time give a Date at the epoch start rather than null.
			returnValue = new Date(this.properties.getCreatedTime());
		} else {
			returnValue = null;
		}
		
		return returnValue;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Nullable
	public Date getLastModifiedTime() {
		if (this.properties != null) {
			return new Date(this.properties.getLastModifiedTime());
		} else {
			return null;
		}
	}

	@Nullable
	public URI getSimulationUrl() {
		if (this.properties != null) {
			// URI.create throws NullPointerException when the properties hold no URL, and
			// IllegalArgumentException when the string is not a valid URI.
			return URI.create(this.properties.getSimulationUrl());
		} else {
			return null;
		}
	}

	@Nullable
	public URI getChapterSimulationUrl() {
		if (this.properties != null) {
			return URI.create(this.properties.getChapterSimulationUrl());
		} else {
			return null;
		}
	}

	@Nullable
	public String getText() {
		if (this.properties != null) {
			return this.properties.getText();
		} else {
			return null;
		}
	}

	@Nullable
	public String getDescription() {
		if (this.properties != null) {
			return this.properties.getDescription();
		} else {
			return null;
		}
	}

	@Nullable
	public Boolean getCompleted() {
		if (this.properties != null) {
			return this.properties.getCompleted();
		} else {
			return null;
		}
	}
	
	@NonNull
	public List<IRiseAttachment> getAttachments() {
		if (this.attachments != null) {
			return ImmutableList.copyOf(this.attachments);
		}

		return ImmutableList.of();
	}

	@Nullable
	public String getLastModifiedById() {
		if (this.properties != null) {
			return this.properties.getLastModifiedBy();
		} else {
			return null;
		}
	}

	@Nullable
	public String getCreatedById() {
		if (this.properties != null) {
			return this.properties.getCreatedBy();
		} else {
			return null;
		}
	}

	@Override
	@Nullable
	public String getSummary() {
		String text = this.getText();
		if(text!=null){
			// Keeps only the text before the first line break, e.g. "Title\r\nBody" gives "Title";
			// text without a line break is returned whole.
			return SUMMARY_PATTERN.split(text)[0];
		}else{
			return null;
		}
	}

	@Override
	@Nullable
	public String getFormattedId() {
		if(properties!=null){
			// checkNotNull throws NullPointerException when properties exist without a docId, so
			// null comes back only when properties are absent.
			return Preconditions.checkNotNull(properties.getDocId());
		}else{
			return null;
		}
	}
	
	/** 
	 * Returns the index of this requirement. May be null if unset. 
	 */
	@Nullable
	public String getIndex(){
		if (this.properties != null) {
			return this.properties.getIndex();
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the sync enabled flag of this requirement. May be null if unset.
	 */
	@Nullable
	public Boolean getSyncEnabledFlag(){
		if (this.properties != null) {
			return this.properties.getSyncEnabled();
		} else {
			return null;
		}
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("id", this.id)
				.add("chapterId", this.chapterId)
				.add("parentId", this.parentId)
				.add("attributes", this.attributes)
				.add("children", this.children)
				.add("attachments", this.attachments)
				.toString();
	}

}
