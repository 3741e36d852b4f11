/*
 * Carries the fallback used when no route matches, either a default target or an error flag. The
 * public constructors only allow a target with shouldError false, or no target with a chosen flag,
 * so both are never set together.
 */
package com.selvovo.hub.integration.route;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Details what to do when no matching {@link Route} is found for any {@link RouteSource}s.
 * 
 */
public class NoMatchConditionalRouteStrategy {
	@Nullable
	private final RouteTarget defaultTarget;
	private final boolean shouldError;

	/**
	 * checkNotNull runs before delegation, so a null target fails here instead of silently
	 * producing the no-target form.
	 */
	public NoMatchConditionalRouteStrategy(RouteTarget defaultTarget) {
		this(Preconditions.checkNotNull(defaultTarget, "defaultTarget must be provided"), false);
	}

	public NoMatchConditionalRouteStrategy(boolean shouldError) {
		this(null, shouldError);
	}

	private NoMatchConditionalRouteStrategy(@Nullable RouteTarget defaultTarget, boolean shouldError) {
		this.defaultTarget = defaultTarget;
		this.shouldError = shouldError;
	}

	public boolean shouldError() {
		return shouldError;
	}

	public Optional<RouteTarget> getDefaultTarget() {
		return Optional.ofNullable(defaultTarget);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(NoMatchConditionalRouteStrategy.class) //
				.add("shouldError", shouldError) //
				.add("defaultTarget", defaultTarget) //
				.toString();
	}
}
