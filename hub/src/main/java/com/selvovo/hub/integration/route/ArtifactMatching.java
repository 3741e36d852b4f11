package com.selvovo.hub.integration.route;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Describes how artifacts should be matched when checking whether an artifact exists in the target system.
 */
public class ArtifactMatching {
	/**
	 * Specifies what to do when more than one match can be found for an artifact.
	 */
	public enum MultipleMatchStrategy {
		/**
		 * Throw an error.
		 */
		ERROR,

		/**
		 * Match the first one returned by the service.
		 */
		MATCH_FIRST
	}

	private final boolean isEnabled;
	private final boolean ignoreCase;
	private final boolean ignoreWhiteSpace;
	private final MultipleMatchStrategy multipleMatchStrategy;

	/**
	 * All four values are fixed at construction, so an instance cannot change after it is built.
	 */
	public ArtifactMatching(boolean isEnabled, boolean ignoreCase, boolean ignoreWhiteSpace,
			MultipleMatchStrategy multipleMatchStrategy) {
		this.isEnabled = isEnabled;
		this.ignoreCase = ignoreCase;
		this.ignoreWhiteSpace = ignoreWhiteSpace;
		// Only the strategy is null-checked; the three flags are plain booleans and are stored
		// even when matching is disabled.
		this.multipleMatchStrategy = checkNotNull(multipleMatchStrategy, "Must provide multipleMatchStrategy");
	}

	/**
	 * When false, no artifact matching needs to be done, and the rest of this object should be ignored.
	 */
	public boolean isEnabled() {
		// Callers should check this before reading the other getters, whose values then carry no
		// meaning.
		return isEnabled;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public boolean isIgnoreWhiteSpace() {
		return ignoreWhiteSpace;
	}

	public MultipleMatchStrategy getMultipleMatchStrategy() {
		return multipleMatchStrategy;
	}
}
