/*
 * Collects the values for an ArtifactEventStorageEntry, either from defaults plus an integration
 * id, event and schedule time, or from an existing entry through its copy(). Setters reject null
 * Optionals and return the builder for chaining. create() passes the current values to the entry
 * constructor, which performs the remaining checks, such as a non-negative processing count. The
 * integration id is final, so it cannot be changed on a copy.
 */
package com.selvovo.hub.artifactevent.storage;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.error.ApplicationError;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * {@link ArtifactEventStorageEntry} Builder.
 */
public class ArtifactEventStorageEntryBuilder {
	private final String integrationId;
	private ArtifactEvent artifactEvent;
	private Date scheduleTime;
	private int processingCount;
	private Instant creation;
	private Optional<Instant> archival;
	private Optional<ApplicationError> error;
	private boolean cancelled;
	private List<ArtifactChange> artifactChanges;
	private Optional<String> scheduledProcessId;
	private Optional<Instant> lastAttempt;

	/**
	 * Package-private; reached through ArtifactEventStorageEntry.builder. Creation defaults to the
	 * event's created time, and cancelled stays false by field default.
	 */
	ArtifactEventStorageEntryBuilder(String integrationId, ArtifactEvent artifactEvent, Date scheduleTime) {
		this.integrationId = checkNotNull(integrationId, "Must provide integrationId");
		this.artifactEvent = checkNotNull(artifactEvent, "Must provide artifactEvent");
		this.scheduleTime = new Date(checkNotNull(scheduleTime, "Must provide scheduleTime").getTime());
		this.archival = Optional.empty();
		this.error = Optional.empty();
		this.creation = artifactEvent.getCreated();
		this.processingCount = 0;
		// This list is handed to every entry created without calling artifactChanges, so those
		// entries share it with the builder.
		this.artifactChanges = new ArrayList<>();
		this.scheduledProcessId = Optional.empty();
		this.lastAttempt = Optional.empty();
	}

	ArtifactEventStorageEntryBuilder(ArtifactEventStorageEntry artifactEventStorageEntry) {
		this.integrationId = artifactEventStorageEntry.getIntegrationId();
		this.artifactEvent = artifactEventStorageEntry.getArtifactEvent();
		// The entry's getter already returns a fresh Date, so no further copy is needed.
		this.scheduleTime = artifactEventStorageEntry.getScheduleTime();
		this.processingCount = artifactEventStorageEntry.getProcessingCount();
		this.creation = artifactEventStorageEntry.getCreation();
		this.archival = artifactEventStorageEntry.getArchival();
		this.error = artifactEventStorageEntry.getError();
		this.cancelled = artifactEventStorageEntry.isCancelled();
		// The list is taken as is, so the copy and the source entry refer to the same list until
		// artifactChanges replaces it.
		this.artifactChanges = artifactEventStorageEntry.getArtifactChanges();
		this.scheduledProcessId = artifactEventStorageEntry.getScheduledProcessId();
		this.lastAttempt = artifactEventStorageEntry.getLastAttempt();
	}

	/**
	 * May be called more than once. Each entry gets its own Date copy from the constructor, so
	 * later schedule time changes on this builder do not reach entries already created.
	 */
	public ArtifactEventStorageEntry create() {
		return new ArtifactEventStorageEntry(integrationId, artifactEvent, scheduleTime, processingCount, creation,
				archival, cancelled, error, artifactChanges, scheduledProcessId, lastAttempt);
	}

	public String getIntegrationId() {
		return integrationId;
	}

	public ArtifactEvent getArtifactEvent() {
		return artifactEvent;
	}

	public ArtifactEventStorageEntryBuilder scheduleTime(Date scheduleTime) {
		// Copies the Date so later changes to the caller's object do not reach the builder.
		this.scheduleTime = new Date(checkNotNull(scheduleTime, "Must provide scheduleTime").getTime());
		return this;
	}

	public Date getScheduleTime() {
		return new Date(scheduleTime.getTime());
	}

	/**
	 * No range check here; a negative value is rejected only when create() runs.
	 */
	public ArtifactEventStorageEntryBuilder processingCount(int processingCount) {
		this.processingCount = processingCount;
		return this;
	}

	public int getProcessingCount() {
		return processingCount;
	}

	public ArtifactEventStorageEntryBuilder lastAttempt(Optional<Instant> lastAttempt) {
		this.lastAttempt = checkNotNull(lastAttempt, "Must provide lastAttempt");
		return this;
	}

	public Optional<Instant> getLastAttempt() {
		return lastAttempt;
	}

	/**
	 * Overrides the default taken from the event's created time.
	 */
	public ArtifactEventStorageEntryBuilder creation(Instant creation) {
		this.creation = checkNotNull(creation, "Must provide creation");
		return this;
	}

	public Instant getCreation() {
		return creation;
	}

	public ArtifactEventStorageEntryBuilder archival(Optional<Instant> archival) {
		this.archival = checkNotNull(archival, "Must provide archival");
		return this;
	}

	public Optional<Instant> getArchival() {
		return archival;
	}

	public ArtifactEventStorageEntryBuilder cancelled(boolean cancelled) {
		this.cancelled = cancelled;
		return this;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public ArtifactEventStorageEntryBuilder error(Optional<ApplicationError> error) {
		this.error = checkNotNull(error, "Must provide error");
		return this;
	}

	public ArtifactEventStorageEntryBuilder artifactEvent(ArtifactEvent event) {
		this.artifactEvent = checkNotNull(event, "Must provide an event");
		return this;
	}

	public Optional<ApplicationError> getError() {
		return error;
	}

	public ArtifactEventStorageEntryBuilder artifactChanges(List<ArtifactChange> artifactChanges) {
		// Takes an immutable copy, so later changes to the caller's list do not affect this
		// builder or the entries it creates. ImmutableList.copyOf also throws on null elements.
		this.artifactChanges = ImmutableList
				.copyOf(checkNotNull(artifactChanges, "Must provide artifactChanges"));
		return this;
	}

	public List<ArtifactChange> getArtifactChanges() {
		return artifactChanges;
	}

	public ArtifactEventStorageEntryBuilder scheduledProcessId(Optional<String> scheduledProcessId) {
		this.scheduledProcessId = checkNotNull(scheduledProcessId, "Must provide a scheduledProcessId");
		return this;
	}

	public Optional<String> getScheduledProcessId() {
		return scheduledProcessId;
	}

}
