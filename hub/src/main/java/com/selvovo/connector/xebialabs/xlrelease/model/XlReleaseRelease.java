/*
 * Gson model of a release read from the server. Its getters tolerate missing fields, except the
 * id. Its revision number changes whenever any stored field or any variable changes.
 */
package com.selvovo.connector.xebialabs.xlrelease.model;

import static com.google.common.base.MoreObjects.firstNonNull;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class XlReleaseRelease {

	/**
	 * Filled from the JSON key originTemplateId.
	 */
	@SerializedName("originTemplateId")
	@Nullable
	private String type;
	@Nullable
	private String id;
	@Nullable
	private String title;
	@Nullable
	private String flagComment;
	@Nullable
	private String description;
	@Nullable
	private String scheduledStartDate;
	@Nullable
	private String dueDate;
	@Nullable
	private String status;
	@Nullable
	private List<String> tags;

	@Nullable
	private List<XlReleaseField> variables;

	/**
	 * Throws NullPointerException if the release has no id.
	 */
	public String getId() {
		return checkNotNull(id);
	}

	@Nullable
	public String getType() {
		return type;
	}

	@Nullable
	public String getTitle() {
		return title;
	}

	@Nullable
	public String getFlagComment() {
		return flagComment;
	}

	@Nullable
	public String getDescription() {
		return description;
	}

	@Nullable
	public String getScheduledStartDate() {
		return scheduledStartDate;
	}

	@Nullable
	public String getDueDate() {
		return dueDate;
	}

	@Nullable
	public String getStatus() {
		return status;
	}

	@Nullable
	public List<String> getTags() {
		return tags;
	}

	/**
	 * Returns an empty immutable list when the JSON had no variables.
	 */
	public List<XlReleaseField> getVariables() {
		return firstNonNull(variables, ImmutableList.of());
	}

	/**
	 * Chains a 31-based hash over nine fields in a fixed order, then folds in each variable's
	 * calculateRevision() in list order, so reordering the variables changes the result; the
	 * arithmetic is in long and wraps on overflow. With every field null and no variables the
	 * value is 31^9 = 26439622160671.
	 */
	public long calculatedRevision() {
		final int prime = 31;
		long result = 1;
		result = prime * result + ((id == null) ? 0 : checkNotNull(id).hashCode());
		result = prime * result + ((type == null) ? 0 : checkNotNull(type).hashCode());
		result = prime * result + ((title == null) ? 0 : checkNotNull(title).hashCode());
		result = prime * result + ((flagComment == null) ? 0 : checkNotNull(flagComment).hashCode());
		result = prime * result + ((description == null) ? 0 : checkNotNull(description).hashCode());
		result = prime * result + ((scheduledStartDate == null) ? 0 : checkNotNull(scheduledStartDate).hashCode());
		result = prime * result + ((dueDate == null) ? 0 : checkNotNull(dueDate).hashCode());
		result = prime * result + ((status == null) ? 0 : checkNotNull(status).hashCode());
		result = prime * result + ((tags == null) ? 0 : checkNotNull(tags).hashCode());
		// Null variables adds nothing, the same as an empty list.
		if (variables != null) {
			for (XlReleaseField variable : variables) {
				result = prime * result + variable.calculateRevision();
			}
		}
		// ensure always positive
		return Math.abs(result);
	}

}
