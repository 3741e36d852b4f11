/*
 * Adds release schedule and progress figures to the common story fields, all read straight from
 * JSON and all nullable. The deadline stays as raw text, while the projected completion is a Date.
 */
package com.selvovo.connector.pivotal.tracker.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalRelease extends PivotalCommonStory {

	@SerializedName("deadline")
	private String deadline;

	@SerializedName("projected_completion")
	private Date projectedCompletion;

	/**
	 * Points are fractional, while counts are whole numbers.
	 */
	@SerializedName("points_accepted")
	private Double pointsAccepted;

	@SerializedName("points_total")
	private Double pointsTotal;

	@SerializedName("counts_accepted")
	private Long countsAccepted;

	@SerializedName("counts_total")
	private Long countsTotal;

	@Nullable
	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	@Nullable
	public Date getProjectedCompletion() {
		// Returns a fresh Date with the same time, so callers who change it leave the stored value
		// untouched.
		return projectedCompletion == null ? null : new Date(projectedCompletion.getTime());
	}

	@Nullable
	public Double getPointsAccepted() {
		return pointsAccepted;
	}

	@Nullable
	public Double getPointsTotal() {
		return pointsTotal;
	}

	@Nullable
	public Long getCountsAccepted() {
		return countsAccepted;
	}

	@Nullable
	public Long getCountsTotal() {
		return countsTotal;
	}
}
