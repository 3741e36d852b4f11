/*
 * A queue collection response, with helpers to decide how long to wait and whether a job needs
 * retrying.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import com.selvovo.connector.microsoft.projectserver.model.JobState;

import java.util.List;
import java.util.Optional;

public class Queue extends ODataResponses<QueueJob> {

	public List<QueueJob> getQueueJobs() {
		return this.getData().getResults();
	}

	public boolean hasJobs() {
		return getQueueJobs() != null && !getQueueJobs().isEmpty();
	}

	/**
	 * Longest wait among the jobs: waits of 200 and 1500 give 1500, and an empty queue gives 0.
	 */
	public long getWaitMilliseconds() {
		long waitMillis = 0;
		for (QueueJob job : getQueueJobs()) {
			waitMillis = Math.max(waitMillis, job.getWaitMilliseconds());
		}
		return waitMillis;
	}

	/**
	 * Returns the first job, in list order, whose state JobState.isRetryable accepts.
	 */
	public Optional<QueueJob> findRetryableJob() {
		for (QueueJob job : getQueueJobs()) {
			if (JobState.isRetryable(job.getJobState())) {
				return Optional.of(job);
			}
		}
		return Optional.empty();
	}
}
