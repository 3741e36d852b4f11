package com.selvovo.artifacts.partial;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;

import java.util.function.Predicate;

/**
 * Which fields of an artifact to retrieve; a connector may leave out the others.
 */
public final class ArtifactProfile {

	private final Predicate<Field<?>> includedFields;
	private final String description;

	/**
	 * Profiles are made only through the builders of this package. The description feeds only
	 * toString.
	 */
	ArtifactProfile(Predicate<Field<?>> includedFields, String description) {
		this.includedFields = Preconditions.checkNotNull(includedFields);
		this.description = description;
	}

	/**
	 * @return true if the value of the field is to be retrieved
	 */
	public boolean includes(Field<?> field) {
		return includedFields.test(field);
	}

	@Override
	public String toString() {
		return "ArtifactProfile{" + description + "}";
	}
}
