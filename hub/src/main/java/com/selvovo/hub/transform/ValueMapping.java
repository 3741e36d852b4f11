/*
 * Holds one immutable source-to-target pair and tests candidate values against either side with
 * null-safe equality, so a null candidate matches a null side.
 */
package com.selvovo.hub.transform;

import com.google.common.base.Objects;

import org.eclipse.jdt.annotation.Nullable;

public abstract class ValueMapping<S, T> {

	@Nullable
	private final S source;

	@Nullable
	private final T target;

	public boolean matchesSourceValue(@Nullable S value) {
		return Objects.equal(value, source);
	}

	public boolean matchesTargetValue(@Nullable T value) {
		return Objects.equal(value, target);
	}

	@Nullable
	public S getSource() {
		return source;
	}

	@Nullable
	public T getTarget() {
		return target;
	}

	protected ValueMapping(@Nullable S source, @Nullable T target) {
		this.source = source;
		this.target = target;
	}
}
