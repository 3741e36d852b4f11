/*
 * Immutable snapshot of one scheduled process, filled by a single constructor call and read only
 * through getters, with no setters. Type, id, summary, created and context are required, and
 * checkNotNull throws a NullPointerException if any of them is null. Every other reference field
 * may be null. A changed state therefore needs a new instance.
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import java.time.Instant;

import org.eclipse.jdt.annotation.NonNull;

public class RestScheduledProcess {

	private final RestProcessType type;
	private final String id;
	private final String summary;
	private final Instant created;
	private final RestHubContext context;
	private final Instant completed;
	private final Instant lastAttempt;
	private final int attempts;
	private final long completedSteps;
	/**
	 * Boxed Long, so unlike the primitive completedSteps it can be null, and code that unboxes it
	 * without a null check throws a NullPointerException.
	 */
	private final Long totalSteps;
	private final String progressLabel;
	private final Object processData;
	private final RestApplicationError error;
	private final Instant prioritized;
	private final boolean isRunning;

	/**
	 * The parameter order is not the field order: progressLabel comes sixth, right after context.
	 * Since id, summary and progressLabel are all Strings, passing them in the wrong positions
	 * still compiles.
	 */
	public RestScheduledProcess(@NonNull RestProcessType type, @NonNull String id, @NonNull String summary,
			@NonNull Instant created, @NonNull RestHubContext context, String progressLabel, Instant completed,
			Instant lastAttempt, int attempts, long completedSteps, Long totalSteps, Object processData,
			RestApplicationError error, Instant prioritized, boolean isRunning) {
		this.type = checkNotNull(type);
		this.id = checkNotNull(id);
		this.summary = checkNotNull(summary);
		this.created = checkNotNull(created);
		this.context = checkNotNull(context);
		this.completed = completed;
		this.lastAttempt = lastAttempt;
		this.attempts = attempts;
		this.completedSteps = completedSteps;
		this.totalSteps = totalSteps;
		this.processData = processData;
		this.progressLabel = progressLabel;
		this.error = error;
		this.prioritized = prioritized;
		this.isRunning = isRunning;
	}

	public RestProcessType getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getSummary() {
		return summary;
	}

	public Instant getCreated() {
		return created;
	}

	public RestHubContext getContext() {
		return context;
	}

	public Instant getCompleted() {
		return completed;
	}

	public Instant getLastAttempt() {
		return lastAttempt;
	}

	public int getAttempts() {
		return attempts;
	}

	public long getCompletedSteps() {
		return completedSteps;
	}

	public Long getTotalSteps() {
		return totalSteps;
	}

	public Object getProcessData() {
		return processData;
	}

	public String getProgressLabel() {
		return progressLabel;
	}

	public RestApplicationError getError() {
		return error;
	}

	public Instant getPrioritized() {
		return prioritized;
	}

	/**
	 * Returns the flag exactly as passed in. Nothing checks it against completed or lastAttempt.
	 */
	public boolean getIsRunning() {
		return isRunning;
	}
}
