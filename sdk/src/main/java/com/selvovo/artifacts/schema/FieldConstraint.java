package com.selvovo.artifacts.schema;

import com.google.common.base.Preconditions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The key of a constraint on the values of a field, whose configuration has type {@code C} (for example the maximum
 * length of a string field). Constraints without configuration use {@code Boolean}. Equal by identity.
 */
public final class FieldConstraint<C> {

	/**
	 * The only input to equality, so constraints with the same identity but different
	 * configuration types are equal and share one map entry.
	 */
	private final String identity;

	private FieldConstraint(String identity) {
		// Only null is refused; an empty identity is accepted.
		this.identity = Preconditions.checkNotNull(identity, "Must provide an identity");
	}

	public static <C> FieldConstraint<C> create(String identity) {
		return new FieldConstraint<>(identity);
	}

	public String getIdentity() {
		return identity;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return obj instanceof FieldConstraint && identity.equals(((FieldConstraint<?>) obj).identity);
	}

	@Override
	public int hashCode() {
		return identity.hashCode();
	}

	@Override
	public String toString() {
		return identity;
	}
}
