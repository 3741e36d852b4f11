package com.selvovo.artifacts.search;

import com.google.common.base.Preconditions;

/**
 * Builds {@link LogicalExpressionCapabilities}; by default nothing is supported and expressions
 * may not be nested.
 */
public class LogicalExpressionCapabilitiesBuilder {

	private boolean andSupported;

	private boolean orSupported;

	/**
	 * Defaults to 0: only a top-level expression, with no nesting.
	 */
	private int nestingLimit;

	/**
	 * The flags can only be switched on; nothing resets them to false.
	 */
	public LogicalExpressionCapabilitiesBuilder supportsAnd() {
		andSupported = true;
		return this;
	}

	public LogicalExpressionCapabilitiesBuilder supportsOr() {
		orSupported = true;
		return this;
	}

	public LogicalExpressionCapabilitiesBuilder nestingLimit(int nestingLimit) {
		Preconditions.checkArgument(nestingLimit >= 0, "Nesting limit must not be negative");
		this.nestingLimit = nestingLimit;
		return this;
	}

	public LogicalExpressionCapabilities create() {
		return new LogicalExpressionCapabilities(andSupported, orSupported, nestingLimit);
	}
}
