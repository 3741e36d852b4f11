/*
 * Holds the optional criteria for selecting stored artifact events, fixed at construction from an
 * ArtifactEventStorageFilterBuilder. The builder's getters shape what is stored here: text never
 * holds an empty string, and integration ids arrive as an immutable list. createEmpty sets no
 * criteria but turns on both inclusion flags, which the builder leaves false by default. Every
 * field is final, and callers only read them.
 */
package com.selvovo.hub.artifactevent.storage;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.hub.model.TimeFrame;

import java.util.List;
import java.util.Optional;

public class ArtifactEventStorageFilter {
	public static enum EventState {
		WITH_FAILURE, PENDING, UNPROCESSED
	}

	public static enum TextFilterType {
		/**
		 * Each constant carries a lowercase string id, returned by getId; for example, EXCLUSIVE
		 * gives "exclusive".
		 */
		INCLUSIVE("inclusive"), EXCLUSIVE("exclusive");

		private final String id;

		private TextFilterType(String id) {
			this.id = id;
		}

		public String getId() {
			return this.id;
		}
	}

	private final Optional<EventState> eventState;
	private final Optional<String> text;
	private final Optional<TextFilterType> textFilterType;
	private final Optional<TimeFrame> createdTimeFrame;
	private final Optional<TimeFrame> lastAttemptTimeFrame;
	private final boolean includeObserveEvents;
	private final Optional<List<String>> integrationIds;
	private final boolean includeEventsWithFilteredErrors;
	private final Optional<String> scheduledProcessId;

	/**
	 * Unlike a bare builder().create(), which leaves both flags false, this sets both to true
	 * while leaving every Optional empty.
	 */
	public static ArtifactEventStorageFilter createEmpty() {
		return builder().includeEventsWithFilteredErrors().includeObserveEvents().create();
	}

	public static ArtifactEventStorageFilterBuilder builder() {
		return new ArtifactEventStorageFilterBuilder();
	}

	/**
	 * Package-private, so filters are made through builder().create(). Each Optional getter of the
	 * builder is checked with checkNotNull, which throws NullPointerException on null. Because
	 * values come through the builder's getters, an empty text has already become Optional.empty()
	 * and integrationIds is an ImmutableList copy.
	 */
	ArtifactEventStorageFilter(ArtifactEventStorageFilterBuilder builder) {
		this.eventState = Preconditions.checkNotNull(builder.getEventState());
		this.text = Preconditions.checkNotNull(builder.getText());
		this.textFilterType = Preconditions.checkNotNull(builder.getTextFilterType());
		this.integrationIds = Preconditions.checkNotNull(builder.getIntegrationIds());
		this.createdTimeFrame = Preconditions.checkNotNull(builder.getCreatedTimeFrame());
		this.lastAttemptTimeFrame = Preconditions.checkNotNull(builder.getLastAttemptTimeFrame());
		this.includeObserveEvents = builder.isIncludeObserveEvents();
		this.includeEventsWithFilteredErrors = builder.isIncludeEventsWithFilteredErrors();
		this.scheduledProcessId = builder.getScheduledProcessId();
	}

	/**
	 * Optional.
	 */
	public Optional<EventState> getEventState() {
		return eventState;
	}

	/**
	 * Optional.
	 */
	public Optional<String> getText() {
		return text;
	}

	/**
	 * Optional.
	 */
	public Optional<TextFilterType> getTextFilterType() {
		return textFilterType;
	}

	/**
	 * Optional.
	 */
	public Optional<TimeFrame> getCreatedTimeFrame() {
		return createdTimeFrame;
	}

	/**
	 * Optional.
	 */
	public Optional<TimeFrame> getLastAttemptTimeFrame() {
		return lastAttemptTimeFrame;
	}

	/**
	 * Optional. Defaults to false.
	 */
	public boolean includeObserveEvents() {
		return includeObserveEvents;
	}

	/**
	 * Optional.
	 */
	public Optional<List<String>> getIntegrationIds() {
		return integrationIds;
	}

	/**
	 * Optional. Defaults to false.
	 */
	public boolean includeEventsWithFilteredErrors() {
		return includeEventsWithFilteredErrors;
	}

	public Optional<String> getScheduledProcessId() {
		return scheduledProcessId;
	}

	@Override
	public String toString() {
		// Prints only eventState, integrationIds, text and createdTimeFrame, the last under the
		// label "timeFrame". Empty Optionals appear as null.
		return MoreObjects.toStringHelper(ArtifactEventStorageFilter.class).add("eventState", eventState.orElse(null))
				.add("integrationIds", integrationIds.orElse(null)).add("text", text.orElse(null))
				.add("timeFrame", createdTimeFrame.orElse(null))
				.toString();
	}

}
