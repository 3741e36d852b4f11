package com.selvovo.artifacts.schema;

import com.google.common.base.Preconditions;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A field known beyond one schema, which fields of several schemas map to (see {@code FieldBuilder#mapsTo}). Field
 * templates are equal by identity and standard field.
 */
public final class FieldTemplate<T> {

	/**
	 * Null for templates without a standard field. It is part of equality, so one identity with
	 * and without a standard field makes two different templates.
	 */
	private final @Nullable StandardField<?> standardField;

	private final String identity;

	private final String label;

	private FieldTemplate(@Nullable StandardField<?> standardField, String identity, String label) {
		this.standardField = standardField;
		this.identity = Preconditions.checkNotNull(identity, "Must provide an identity");
		this.label = Preconditions.checkNotNull(label, "Must provide a label");
	}

	public static <T> FieldTemplate<T> newFieldTemplate(String identity, String label) {
		return new FieldTemplate<>(null, identity, label);
	}

	public static <T> FieldTemplate<T> newFieldTemplate(StandardField<?> standardField, String identity,
			String label) {
		// This overload insists on a standard field; use the two-argument one for none.
		return new FieldTemplate<>(Preconditions.checkNotNull(standardField, "Must provide a standard field"),
				identity, label);
	}

	public @Nullable StandardField<?> getStandardField() {
		return standardField;
	}

	public String getIdentity() {
		return identity;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof FieldTemplate)) {
			return false;
		}
		FieldTemplate<?> other = (FieldTemplate<?>) obj;
		// The type parameter plays no part, so AttachmentFields.DESCRIPTION and
		// RICH_TEXT_DESCRIPTION are equal.
		return identity.equals(other.identity) && Objects.equals(standardField, other.standardField);
	}

	@Override
	public int hashCode() {
		// Hashes the same two values that equals compares.
		return Objects.hash(identity, standardField);
	}

	@Override
	public String toString() {
		return standardField == null ? identity : identity + " (" + standardField + ")";
	}
}
