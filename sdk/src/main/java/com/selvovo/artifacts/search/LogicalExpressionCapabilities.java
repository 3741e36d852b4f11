package com.selvovo.artifacts.search;

import com.google.common.base.MoreObjects;

/**
 * Which logical expressions a query language supports. The nesting limit is the deepest level at
 * which a logical expression may appear, the top-level expression being at level 0.
 */
public class LogicalExpressionCapabilities {

	private final boolean andSupported;

	private final boolean orSupported;

	private final int nestingLimit;

	/**
	 * Package-private; built by LogicalExpressionCapabilitiesBuilder, which rejects a negative
	 * limit.
	 */
	LogicalExpressionCapabilities(boolean andSupported, boolean orSupported, int nestingLimit) {
		this.andSupported = andSupported;
		this.orSupported = orSupported;
		this.nestingLimit = nestingLimit;
	}

	public boolean isAndSupported() {
		return andSupported;
	}

	public boolean isOrSupported() {
		return orSupported;
	}

	/**
	 * True if logical expressions may be nested within one another.
	 */
	public boolean supportsSubExpressions() {
		// With limit 1, an AND may hold an OR, but that OR may hold no further logical expression.
		// A limit of 0 allows no nesting.
		return nestingLimit > 0;
	}

	public int getNestingLimit() {
		return nestingLimit;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(LogicalExpressionCapabilities.class).add("and", andSupported)
				.add("or", orSupported).add("nestingLimit", nestingLimit).toString();
	}
}
