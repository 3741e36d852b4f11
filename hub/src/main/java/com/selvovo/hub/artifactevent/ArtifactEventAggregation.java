package com.selvovo.hub.artifactevent;

import static com.google.common.base.MoreObjects.toStringHelper;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.ImmutableList.copyOf;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.error.ApplicationError;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * Describes queued events to remove, together with the events that take their place.
 */
public class ArtifactEventAggregation {

	/**
	 * The error is mutable through the Lombok setter, so the instance is not immutable.
	 */
	@Getter
	@AllArgsConstructor
	public static class ArtifactEventWithError {
		private final ArtifactEvent event;
		@Setter
		private Optional<ApplicationError> error;

		/**
		 * The constructor rejects a null event and starts with no error.
		 */
		public ArtifactEventWithError(@NonNull ArtifactEvent event) {
			this(event, Optional.<ApplicationError> empty());
		}
	}

	private final List<ArtifactEvent> originalEvents;
	private final List<ArtifactEventWithError> replacementEvents;

	/**
	 * The "no changes to notify about" aggregation.
	 */
	public static ArtifactEventAggregation empty() {
		return new ArtifactEventAggregation(ImmutableList.of(), ImmutableList.of());
	}

	public static ArtifactEventAggregation create(List<ArtifactEvent> originalEvents,
			List<ArtifactEventWithError> replacementEvents) {
		return new ArtifactEventAggregation(originalEvents, replacementEvents);
	}

	/**
	 * 
	 * @param originalEvents
	 *            The events to be rolled up (removed from the queue). May not be empty when replacementEvents is
	 *            supplied
	 * @param replacementEvents
	 *            The events to be then added to represent the aggregation of the originalEvents. May have some empty
	 *            content and be empty itself, but may not have content if originalEvents is empty
	 */
	ArtifactEventAggregation(List<ArtifactEvent> originalEvents, List<ArtifactEventWithError> replacementEvents) {
		this.originalEvents = copyOf(checkNotNull(originalEvents, "Must provide originalEvents"));
		this.replacementEvents = copyOf(checkNotNull(replacementEvents, "Must provide replacementEvents"));
		// Checks the caller's list and not the copy; either gives the same result because the copy
		// has the same size.
		if (!replacementEvents.isEmpty()) {
			checkArgument(
					!originalEvents.isEmpty(),
					"Replacement events may not be provided without providing non-empty originalEvents");
		}
	}

	public List<ArtifactEvent> getOriginalEvents() {
		return originalEvents;
	}

	public List<ArtifactEventWithError> getReplacementEvents() {
		return replacementEvents;
	}

	/**
	 * Being empty depends only on the original events, and the constructor guarantees the
	 * replacements are empty as well in that case.
	 */
	public boolean isEmpty() {
		return getOriginalEvents().isEmpty();
	}

	@Override
	public String toString() {
		return toStringHelper(ArtifactEventAggregation.class).add("originalEvents", originalEvents)
				.add("replacementEvents", replacementEvents).toString();
	}
}
