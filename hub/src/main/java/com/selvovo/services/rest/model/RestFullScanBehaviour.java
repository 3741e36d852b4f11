/*
 * Wraps the strategy that decides whether full scans produce observe events: always, never or
 * automatically. The strategy is fixed at construction.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;

public class RestFullScanBehaviour {

	public enum RestObserveEventGenerationStrategy {
		ALWAYS, NEVER, AUTOMATIC
	}

	private final RestObserveEventGenerationStrategy observeEventGenerationStrategy;

	public RestFullScanBehaviour(RestObserveEventGenerationStrategy observeEventGenerationStrategy) {
		// Rejects a null strategy with a NullPointerException, so the getter never returns null.
		this.observeEventGenerationStrategy = Preconditions.checkNotNull(observeEventGenerationStrategy);
	}

	public RestObserveEventGenerationStrategy getObserveEventGenerationStrategy() {
		return observeEventGenerationStrategy;
	}

}
