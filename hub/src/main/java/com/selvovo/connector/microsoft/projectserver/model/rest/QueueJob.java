/*
 * Gson-mapped queue job with its state code, suggested wait and progress.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.microsoft.projectserver.model.JobState;

import java.util.UUID;

public class QueueJob {

	@SerializedName("Id")
	private String id;

	@SerializedName("JobState")
	private int jobState;

	@SerializedName("WaitMilliseconds")
	private long waitMilliseconds;

	@SerializedName("PercentComplete")
	private long percentComplete;

	/**
	 * Parses the id on each call; UUID.fromString throws on a null or malformed id.
	 */
	public UUID getId() {
		return UUID.fromString(id);
	}

	public long getWaitMilliseconds() {
		return waitMilliseconds;
	}

	public int getJobState() {
		return jobState;
	}

	public long getPercentComplete() {
		return percentComplete;
	}

	/**
	 * Prints the state by name through JobState.forJob, so an unlisted code shows as Unknown.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("id", id)
				.add("jobState", JobState.forJob(this).name())
				.add("waitMilliseconds", waitMilliseconds)
				.add("percentComplete", percentComplete)
				.toString();
	}

}
