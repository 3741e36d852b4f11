/*
 * Builds predicates that decide whether an ApplicationError reaches beyond the single artifact
 * event it came from.
 */
package com.selvovo.hub.artifactevent;

import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ErrorImpact;

import java.util.function.Predicate;

public class ApplicationErrorInEventScopePredicates {

	private static Predicate<ApplicationError> isActivityError() {
		return (e) -> e.getParticipantContext().getElementHandles().stream().anyMatch((h) -> {
			return ArtifactEvent.class.isAssignableFrom(h.getElementClass());
		});
	}

	private static Predicate<ApplicationError> impactsServices() {
		return (e) -> e.getImpact().equals(ErrorImpact.BLOCKS_SERVICES)
		        || e.getImpact().equals(ErrorImpact.SUSPENDS_SERVICES);
	}

	/**
	 * True when no participant element handle is an ArtifactEvent class, or when the impact blocks
	 * or suspends services; an activity error with any other impact stays event-scoped.
	 */
	public static Predicate<ApplicationError> hasBroaderThanEventScope() {
		return isActivityError().negate().or(impactsServices());
	}
}
