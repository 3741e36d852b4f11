package com.selvovo.artifacts.schema;

import com.google.common.base.Preconditions;

import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A field with a well-known meaning shared by all connectors, such as the summary of an artifact. Standard fields are
 * equal by identity.
 */
public final class StandardField<T> {

	private final String identity;

	private final String label;

	private final @Nullable String description;

	private final FieldTypeSet validFieldTypes;

	private final FieldTypeSet validFieldComponentTypes;

	/**
	 * @param validFieldTypes
	 *            the types a field of this standard field may have
	 * @param validFieldComponentTypes
	 *            the component types a multi-value field of this standard field may have
	 */
	public StandardField(String identity, String label, @Nullable String description, Set<Class<?>> validFieldTypes,
			Set<Class<?>> validFieldComponentTypes) {
		// Identity and label must not be null; description may be.
		this.identity = Preconditions.checkNotNull(identity, "Must provide an identity");
		this.label = Preconditions.checkNotNull(label, "Must provide a label");
		this.description = description;
		// FieldTypeSet copies the given sets, so later changes to them are not seen here.
		this.validFieldTypes = new FieldTypeSet(validFieldTypes);
		this.validFieldComponentTypes = new FieldTypeSet(validFieldComponentTypes);
	}

	public String getIdentity() {
		return identity;
	}

	public String getLabel() {
		return label;
	}

	public @Nullable String getDescription() {
		return description;
	}

	/**
	 * The types a field of this standard field may have.
	 */
	public FieldTypeSet validFieldTypes() {
		return validFieldTypes;
	}

	/**
	 * The component types a multi-value field of this standard field may have.
	 */
	public FieldTypeSet validFieldComponentTypes() {
		return validFieldComponentTypes;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// Only the identity counts: two standard fields with the same identity but other labels or
		// types are equal, so identities must differ across all standard fields.
		return obj instanceof StandardField && identity.equals(((StandardField<?>) obj).identity);
	}

	@Override
	public int hashCode() {
		return identity.hashCode();
	}

	@Override
	public String toString() {
		// The bare identity, which is also what Schema's error messages name.
		return identity;
	}
}
