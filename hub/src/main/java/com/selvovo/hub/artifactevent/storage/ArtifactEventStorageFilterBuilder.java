/*
 * Collects filter criteria step by step and turns them into an ArtifactEventStorageFilter through
 * create(). Most criteria have two setters: one wraps a plain value in Optional, and one stores a
 * given Optional as it is, so a criterion can be cleared again. The filter's constructor reads the
 * state back through the getters here, and two of them normalise on read: getText and
 * getIntegrationIds. The builder is mutable and returns itself from each setter, so calls can be
 * chained.
 */
package com.selvovo.hub.artifactevent.storage;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.model.TimeFrame;

import java.util.List;
import java.util.Optional;

public class ArtifactEventStorageFilterBuilder {
	/**
	 * Shared null-check message for the four created and last-attempt time-frame setters.
	 */
	private static final String TIME_FRAME_IS_REQUIRED = "timeFrame is required";

	/**
	 * Every criterion starts empty and both flags start false, so anything never set adds no
	 * condition to the filter.
	 */
	private Optional<ArtifactEventStorageFilter.EventState> eventState = Optional.empty();
	private Optional<String> text = Optional.empty();
	private Optional<ArtifactEventStorageFilter.TextFilterType> textFilterType = Optional.empty();
	private Optional<TimeFrame> createdTimeFrame = Optional.empty();
	private Optional<TimeFrame> lastAttemptTimeFrame = Optional.empty();
	private Optional<List<String>> integrationIds = Optional.empty();
	private boolean includeObserveEvents = false;
	private boolean includeEventsWithFilteredErrors = false;
	private Optional<String> scheduledProcessId = Optional.empty();

	/**
	 * Package-private; callers obtain an instance through ArtifactEventStorageFilter.builder().
	 */
	ArtifactEventStorageFilterBuilder() {
	}

	/**
	 * Optional.
	 */
	public Optional<ArtifactEventStorageFilter.EventState> getEventState() {
		return eventState;
	}

	/**
	 * Wraps the value. A null argument throws NullPointerException instead of being stored as
	 * absent.
	 */
	public ArtifactEventStorageFilterBuilder eventState(ArtifactEventStorageFilter.EventState eventState) {
		this.eventState = Optional.of(Preconditions.checkNotNull(eventState, "eventState is required"));
		return this;
	}

	/**
	 * Replaces the stored Optional as given, so passing Optional.empty() clears a value set
	 * earlier; only a null Optional is rejected.
	 */
	public ArtifactEventStorageFilterBuilder eventState(Optional<ArtifactEventStorageFilter.EventState> eventState) {
		this.eventState = Preconditions.checkNotNull(eventState, "eventState is required");
		return this;
	}

	/**
	 * Optional. An empty text is treated as absent.
	 */
	public Optional<String> getText() {
		// Normalises on read while the field keeps the raw value. For example, text("") stores
		// Optional.of(""), but this returns Optional.empty(), so the created filter has no text
		// criterion.
		return text.flatMap(t -> {
			return t.isEmpty() ? Optional.empty() : Optional.of(t);
		});
	}

	public ArtifactEventStorageFilterBuilder text(String text) {
		this.text = Optional.of(Preconditions.checkNotNull(text, "text is required"));
		return this;
	}

	public ArtifactEventStorageFilterBuilder text(Optional<String> text) {
		this.text = Preconditions.checkNotNull(text, "text is required");
		return this;
	}

	/**
	 * Optional.
	 */
	public Optional<ArtifactEventStorageFilter.TextFilterType> getTextFilterType() {
		return textFilterType;
	}

	public ArtifactEventStorageFilterBuilder textFilterType(ArtifactEventStorageFilter.TextFilterType textFilterType) {
		this.textFilterType = Optional.of(Preconditions.checkNotNull(textFilterType, "textFilterType is required"));
		return this;
	}

	public ArtifactEventStorageFilterBuilder textFilterType(
			Optional<ArtifactEventStorageFilter.TextFilterType> textFilterType) {
		this.textFilterType = Preconditions.checkNotNull(textFilterType, "textFilterType is required");
		return this;
	}

	/**
	 * Optional.
	 */
	public Optional<TimeFrame> getCreatedTimeFrame() {
		return createdTimeFrame;
	}

	public ArtifactEventStorageFilterBuilder createdTimeFrame(TimeFrame timeFrame) {
		this.createdTimeFrame = Optional.of(Preconditions.checkNotNull(timeFrame, TIME_FRAME_IS_REQUIRED));
		return this;
	}

	public ArtifactEventStorageFilterBuilder createdTimeFrame(Optional<TimeFrame> timeFrame) {
		this.createdTimeFrame = Preconditions.checkNotNull(timeFrame, TIME_FRAME_IS_REQUIRED);
		return this;
	}

	public ArtifactEventStorageFilterBuilder lastAttemptTimeFrame(TimeFrame timeFrame) {
		this.lastAttemptTimeFrame = Optional.of(Preconditions.checkNotNull(timeFrame, TIME_FRAME_IS_REQUIRED));
		return this;
	}

	public ArtifactEventStorageFilterBuilder lastAttemptTimeFrame(Optional<TimeFrame> timeFrame) {
		this.lastAttemptTimeFrame = Preconditions.checkNotNull(timeFrame, TIME_FRAME_IS_REQUIRED);
		return this;
	}

	/**
	 * Optional.
	 */
	public Optional<TimeFrame> getLastAttemptTimeFrame() {
		return lastAttemptTimeFrame;
	}

	/**
	 * Optional.
	 */
	public Optional<List<String>> getIntegrationIds() {
		// Copies on every read. Lists stored through the Optional overload are kept uncopied, so
		// the filter receives an immutable snapshot taken at create() time, and later changes to
		// the caller's list do not reach it.
		return integrationIds.map(ImmutableList::copyOf);
	}

	public ArtifactEventStorageFilterBuilder integrationIds(List<String> integrationIds) {
		// Copies at once into an ImmutableList, so later changes to the caller's list are not
		// seen; Guava's copyOf also throws NullPointerException on null elements.
		this.integrationIds = Optional.of(ImmutableList.copyOf(Preconditions.checkNotNull(integrationIds,
				"integrationIds are required")));
		return this;
	}

	public ArtifactEventStorageFilterBuilder integrationIds(Optional<List<String>> integrationIds) {
		this.integrationIds = Preconditions.checkNotNull(integrationIds, "integrationIds are required");
		return this;
	}

	/**
	 * Optional. Defaults to false.
	 */
	public boolean isIncludeObserveEvents() {
		return includeObserveEvents;
	}

	/**
	 * The no-argument form only switches the flag on; use the boolean overload to switch it back
	 * off.
	 */
	public ArtifactEventStorageFilterBuilder includeObserveEvents() {
		this.includeObserveEvents = true;
		return this;
	}

	public ArtifactEventStorageFilterBuilder includeObserveEvents(boolean include) {
		this.includeObserveEvents = include;
		return this;
	}

	/**
	 * Optional. Defaults to false.
	 */
	public boolean isIncludeEventsWithFilteredErrors() {
		return includeEventsWithFilteredErrors;
	}

	/**
	 * Same pattern as includeObserveEvents: no argument means true, and the boolean overload can
	 * reset it.
	 */
	public ArtifactEventStorageFilterBuilder includeEventsWithFilteredErrors() {
		this.includeEventsWithFilteredErrors = true;
		return this;
	}

	public ArtifactEventStorageFilterBuilder includeEventsWithFilteredErrors(boolean include) {
		this.includeEventsWithFilteredErrors = include;
		return this;
	}

	/**
	 * Only a plain-value setter exists here, so once set, the id cannot be cleared on this
	 * builder.
	 */
	public ArtifactEventStorageFilterBuilder scheduledProcessId(String scheduledProcessId) {
		this.scheduledProcessId = Optional.of(Preconditions.checkNotNull(scheduledProcessId, "Must provide a scheduledProcessId"));
		return this;
	}

	public Optional<String> getScheduledProcessId() {
		return scheduledProcessId;
	}

	/**
	 * Can be called more than once; each call snapshots the current state, and later builder
	 * changes do not alter filters already created.
	 */
	public ArtifactEventStorageFilter create() {
		return new ArtifactEventStorageFilter(this);
	}

}
