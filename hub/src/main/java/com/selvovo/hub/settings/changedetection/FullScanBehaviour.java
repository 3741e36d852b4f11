package com.selvovo.hub.settings.changedetection;

import com.google.common.base.Preconditions;

import java.util.Arrays;

/**
 * Wraps the strategy for producing observe API events during a full scan; the strategy is required
 * and never null once constructed.
 */
public class FullScanBehaviour {
	public enum ObserveEventGenerationStrategy {
		/**
		 * The client can *always* generate events on a full scan using the observe API
		 */
		ALWAYS,

		/**
		 * The client *will never* generate events on a full scan using the observe API
		 */
		NEVER,

		/**
		 * The client decides automatically whether to generate events on a full scan using the observe API
		 */
		AUTOMATIC;

		/**
		 * AUTOMATIC is the default, leaving the choice to the client unless configured otherwise.
		 */
		public static final ObserveEventGenerationStrategy getDefault() {
			return AUTOMATIC;
		}

		/**
		 * Whether this strategy could ever generate observe API events on a full scan (never true for
		 * {@link #NEVER}).
		 *
		 * @return Whether events could be generated on a full scan.
		 */
		public boolean couldGenerateEvents() {
			// ALWAYS and AUTOMATIC both count here, so only NEVER returns false.
			return Arrays.asList(new ObserveEventGenerationStrategy[] { ObserveEventGenerationStrategy.ALWAYS,
					ObserveEventGenerationStrategy.AUTOMATIC }).contains(this);
		}
	}

	/**
	 * The strategy followed for producing events using the Observe API during a full scan.
	 */
	private final ObserveEventGenerationStrategy observeEventGenerationStrategy;

	public FullScanBehaviour(ObserveEventGenerationStrategy observeEventGenerationStrategy) {
		// A null strategy fails here with a NullPointerException carrying this message.
		this.observeEventGenerationStrategy = Preconditions.checkNotNull(observeEventGenerationStrategy,
				"Must provide an observeEventGenerationStrategy");
	}

	public ObserveEventGenerationStrategy getObserveEventGenerationStrategy() {
		return observeEventGenerationStrategy;
	}
}
