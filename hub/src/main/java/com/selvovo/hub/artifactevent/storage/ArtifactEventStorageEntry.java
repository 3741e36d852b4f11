/*
 * Wraps an artifact event with its scheduling and processing state: integration id, schedule time,
 * processing count, creation and archival times, cancellation, error, recorded changes, scheduled
 * process id and last attempt. Fields are final. Each with method and incrementProcessingCount
 * goes through copy(), which seeds a builder from the current values, sets one value and calls
 * create(), so the original entry is left unchanged. Schedule delays are capped at
 * SCHEDULING_DELAY_MAX_MILLIS, and hasMaxScheduleTime recognizes such capped times by comparing
 * against a threshold at half that span.
 */
package com.selvovo.hub.artifactevent.storage;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Objects;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.error.ApplicationError;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Wrapper for an {@link ArtifactEvent}, including supplemental information.
 */
public class ArtifactEventStorageEntry {
	/**
	 * This is the maximum actual scheduling delay time, in milliseconds.
	 */
	public static final long SCHEDULING_DELAY_MAX_MILLIS = TimeUnit.DAYS.toMillis(36500);

	/**
	 * This is the threshold where delays longer than this duration should be interpreted as <em>max</em> scheduling
	 * delay.
	 */
	public static final Instant SCHEDULING_DELAY_MAX_THRESHOLD = Instant.now()
			.plus(SCHEDULING_DELAY_MAX_MILLIS / 2, ChronoUnit.MILLIS);

	private final String integrationId;
	private final ArtifactEvent artifactEvent;
	private final Date scheduleTime;
	private final int processingCount;
	private final Instant creation;
	private final Optional<Instant> archived;
	private final boolean isCancelled;
	private final Optional<ApplicationError> error;
	private final List<ArtifactChange> artifactChanges;
	private final Optional<String> scheduledProcessId;
	private final Optional<Instant> lastAttempt;

	/**
	 * The resulting entry starts with a processing count of zero and takes its creation time from
	 * the event's created time. It has no archival, error, changes, process id or last attempt.
	 */
	public static ArtifactEventStorageEntryBuilder builder(String integrationId, ArtifactEvent artifactEvent,
			Date scheduleTime) {
		return new ArtifactEventStorageEntryBuilder(integrationId, artifactEvent, scheduleTime);
	}

	/**
	 * @param integrationId integration id
	 * @param artifactEvent properly constructed artifact event
	 * @param scheduleTime not null
	 * @param processingCount must be >= 0
	 * @param creation creation time
	 * @param archived archvial time
	 * @param isCancelled if the event has been cancelled
	 */
	ArtifactEventStorageEntry(String integrationId, ArtifactEvent artifactEvent,
			Date scheduleTime, int processingCount,
			Instant creation, Optional<Instant> archived,
			boolean isCancelled, Optional<ApplicationError> error,
			List<ArtifactChange> artifactChanges,
			Optional<String> scheudleProcessId, Optional<Instant> lastAttempt) {
		super();
		this.integrationId = checkNotNull(integrationId, "Must provide an integrationId");
		this.artifactEvent = checkNotNull(artifactEvent, "Must provide an artifactEvent");
		// Copies the Date so later changes to the caller's object do not alter this entry.
		this.scheduleTime = new Date(checkNotNull(scheduleTime, "Must provide a scheduleTime").getTime());

		// Also reached through withProcessingCount and create(), so a negative count set on a
		// builder fails here. incrementProcessingCount at Integer.MAX_VALUE wraps to a negative
		// value and fails here too.
		checkArgument(processingCount >= 0, "processingCount must not be negative");

		this.processingCount = processingCount;

		this.creation = checkNotNull(creation, "Must provide a creation time");
		this.archived = checkNotNull(archived, "Must provide an archived time");

		this.isCancelled = isCancelled;
		this.error = checkNotNull(error, "Must provide an error");
		this.artifactChanges = checkNotNull(artifactChanges, "Must provide artifactChanges");
		this.scheduledProcessId = checkNotNull(scheudleProcessId, "Must provide a scheduleProcessId");
		this.lastAttempt = checkNotNull(lastAttempt, "Must provide lastAttempt");
	}

	/**
	 * @return integration id
	 */
	public String getIntegrationId() {
		return integrationId;
	}

	/**
	 * @return artifact event
	 */
	public ArtifactEvent getArtifactEvent() {
		return artifactEvent;
	}

	/**
	 * SCHEDULING_DELAY_MAX_THRESHOLD is computed once when the class loads, as that moment plus
	 * 18250 days. A delay clamped to 36500 days lands far beyond it and reads as true. For
	 * example, a delay of 40000 days is cut to 36500 and counts as max, while a 10-day delay does
	 * not.
	 */
	public boolean hasMaxScheduleTime() {
		return scheduleTime.toInstant().isAfter(SCHEDULING_DELAY_MAX_THRESHOLD);
	}

	/**
	 * @return new copy of the scheduleTime object
	 */
	public Date getScheduleTime() {
		return new Date(scheduleTime.getTime());
	}

	public int getProcessingCount() {
		return this.processingCount;
	}

	public Instant getCreation() {
		return creation;
	}

	/**
	 * The entry has no id of its own and uses the wrapped event's id.
	 */
	public String getId() {
		return getArtifactEvent().getId();
	}

	public Optional<Instant> getLastAttempt() {
		return lastAttempt;
	}

	/**
	 * TimeUnit.toMillis saturates at Long.MAX_VALUE instead of overflowing, and Math.min then caps
	 * the delay at 36500 days. Even a delay of Long.MAX_VALUE in DAYS therefore yields now plus
	 * about 3.15 trillion milliseconds.
	 */
	public ArtifactEventStorageEntry withScheduleTime(long delay, TimeUnit timeUnit) {
		checkNotNull(timeUnit, "Must provide a timeUnit");
		checkArgument(delay >= 0, "delay must not be negative");
		Date newScheduleTime = new Date(System.currentTimeMillis()
				+ Math.min(timeUnit.toMillis(delay), SCHEDULING_DELAY_MAX_MILLIS));
		return copy().scheduleTime(newScheduleTime).create();
	}

	/**
	 * Unlike the delay variant, the given time is used as is, with no cap; the builder copies it.
	 */
	public ArtifactEventStorageEntry withScheduleTime(Date scheduledTime) {
		checkNotNull(scheduledTime, "Must provide a scheduleTime");
		return copy().scheduleTime(scheduledTime).create();
	}

	public ArtifactEventStorageEntry withProcessingCount(int processingCount) {
		return copy().processingCount(processingCount).create();
	}

	public ArtifactEventStorageEntry incrementProcessingCount() {
		return withProcessingCount(processingCount + 1);
	}

	public ArtifactEventStorageEntry withLastAttempt(Instant instant) {
		// Optional.of rejects a null instant with a NullPointerException.
		return copy().lastAttempt(Optional.of(instant)).create();
	}

	/**
	 * @return the archival time for this entry, if it has been archived.
	 */
	public Optional<Instant> getArchival() {
		return archived;
	}

	/**
	 * @return true if the event has been cancelled
	 */
	public boolean isCancelled() {
		return isCancelled;
	}

	/**
	 * @return an optional error that is set if this entry is in error state.
	 */
	public Optional<ApplicationError> getError() {
		return error;
	}

	public List<ArtifactChange> getArtifactChanges() {
		return artifactChanges;
	}

	public Optional<String> getScheduledProcessId() {
		return scheduledProcessId;
	}

	/**
	 * Returns a builder seeded from every field of this entry, including the same artifact change
	 * list.
	 */
	public ArtifactEventStorageEntryBuilder copy() {
		return new ArtifactEventStorageEntryBuilder(this);
	}

	@Override
	public boolean equals(@Nullable Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (!getClass().equals(other.getClass())) {
			return false;
		}

		ArtifactEventStorageEntry o = (ArtifactEventStorageEntry) other;

		// scheduledProcessId and lastAttempt are not compared, so entries that differ only in
		// those are equal. hashCode uses the same fields, which keeps the two consistent.
		return Objects.equal(archived, o.archived) &&
				Objects.equal(artifactChanges, o.artifactChanges) &&
				Objects.equal(artifactEvent, o.artifactEvent) &&
				Objects.equal(creation, o.creation) &&
				Objects.equal(integrationId, o.integrationId) &&
				Objects.equal(error, o.error) &&
				Objects.equal(scheduleTime, o.scheduleTime) &&
				Objects.equal(processingCount, o.processingCount) &&
				Objects.equal(isCancelled, o.isCancelled);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(archived, artifactChanges, artifactEvent, creation, integrationId, error, scheduleTime,
				processingCount, isCancelled);
	}

}
