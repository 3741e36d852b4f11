/*
 * Maps the integer job state codes in queue responses to named constants, and says which codes
 * count as retryable.
 */
package com.selvovo.connector.microsoft.projectserver.model;

import com.selvovo.connector.microsoft.projectserver.model.rest.QueueJob;

public enum JobState {

	Unknown(0), ReadyForProcessing(1), SendIncomplete(2), Processing(3), Success(4), Failed(5), FailedNotBlocking(
			6), ProcessingDeferred(7), CorrelationBlocked(8), Canceled(9), OnHold(10), Sleeping(11), ReadyForLaunch(
					12), LastState(13);

	private int code;

	JobState(int code) {
		this.code = code;
	}

	/**
	 * Scans the constants for a matching code; any code that is not listed, such as 42, becomes
	 * Unknown rather than an error.
	 */
	public static JobState forJob(QueueJob job) {
		for (JobState state : values()) {
			if (state.code == job.getJobState()) {
				return state;
			}
		}
		return Unknown;
	}

	/**
	 * Takes the raw int, so callers can test a state without converting it; only codes 5, 6 and 8
	 * return true.
	 */
	public static boolean isRetryable(int jobState) {
		return jobState == Failed.code || jobState == FailedNotBlocking.code || jobState == CorrelationBlocked.code;
	}
}
