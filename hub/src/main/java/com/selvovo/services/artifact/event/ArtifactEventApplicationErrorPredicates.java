package com.selvovo.services.artifact.event;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationError;

import java.util.Set;
import java.util.function.Predicate;

public class ArtifactEventApplicationErrorPredicates {

	/**
	 * @return a {@link Predicate} over {@link ApplicationError} that returns {@code true} iff the participant context
	 *         of the given {@link ApplicationError} contains an artifact event whose id is one of the given
	 *         {@code artifactEventIds}.
	 */
	public static Predicate<ApplicationError> hasArtifactEventParticipantContext(Set<String> artifactEventIds) {
		// Fails fast at construction rather than on the first test of the returned predicate.
		Preconditions.checkNotNull(artifactEventIds, "Must provide artifactEventIds");
		// An empty id set yields a predicate that never matches.
		return e -> {
			return contextHasArtifactEvent(e.getParticipantContext(), artifactEventIds);
		};
	}

	/**
	 * @return a {@link Predicate} over {@link ApplicationError} that returns {@code true} iff the event
	 *         {@code artifactEventId} is in the participant context of the given {@link ApplicationError}.
	 */
	public static Predicate<ApplicationError> hasArtifactEventParticipantContext(String artifactEventId) {
		// Delegates to the set form with a single-element set.
		Preconditions.checkNotNull(artifactEventId, "Must provide an artifactEventId");
		return hasArtifactEventParticipantContext(ImmutableSet.of(artifactEventId));
	}

	/**
	 * True if any handle in the context refers to an artifact event with one of the ids; a context
	 * with no handles never matches.
	 */
	private static boolean contextHasArtifactEvent(HubContext context, Set<String> artifactEventIds) {
		return context.getElementHandles().stream().anyMatch(p -> {
			return appliesToArtifactEvent(p, artifactEventIds);
		});
	}

	private static boolean appliesToArtifactEvent(ElementHandle element, Set<String> artifactEventIds) {
		// The class check comes first so ids of other element types are ignored even when they
		// equal an event id.
		return ArtifactEvent.class.isAssignableFrom(element.getElementClass())
				&& artifactEventIds.contains(element.getId());
	}

	/**
	 * Only static factory methods; not meant to be instantiated.
	 */
	private ArtifactEventApplicationErrorPredicates() {}
}
