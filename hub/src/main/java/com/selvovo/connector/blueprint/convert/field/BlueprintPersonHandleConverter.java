/*
 * Turns the User properties named "Created By" and "Last Edited By" into single-person fields. It
 * maps them to the framework's creator and modified-by fields. Its name test is shared with the
 * collection converter so the two stay disjoint.
 */
package com.selvovo.connector.blueprint.convert.field;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.blueprint.model.BlueprintPropertyMetadata;

import java.util.Set;

public class BlueprintPersonHandleConverter extends BlueprintFieldConverter<PersonHandle, DefaultFieldBuilder<PersonHandle>> {

	private static final String CREATED_BY = "Created By";
	private static final String EDITED_BY = "Last Edited By";

	/**
	 * An exact, case-sensitive name set; ImmutableSet.contains returns false for null, so a
	 * property without a name never matches.
	 */
	private static final Set<String> SINGLE_PERSON_FIELD_NAMES = ImmutableSet.of(CREATED_BY, EDITED_BY);

	protected static boolean isSinglePersonField(BlueprintPropertyMetadata property) {
		return "User".equals(property.getType()) && SINGLE_PERSON_FIELD_NAMES.contains(property.getName());
	}

	@Override
	protected boolean canConvert(BlueprintPropertyMetadata property) {
		return isSinglePersonField(property);
	}

	@Override
	protected DefaultFieldBuilder<PersonHandle> createFieldBuilder(BlueprintPropertyMetadata property) {
		DefaultFieldBuilder<PersonHandle> builder = Fields.newPersonHandleField();

		// The constant is on the left, so a null name falls through without an exception and
		// leaves the field unmapped.
		if (CREATED_BY.equals(property.getName())) {
			builder.mapsTo(ArtifactFields.CREATOR);
		} else if (EDITED_BY.equals(property.getName())) {
			builder.mapsTo(ArtifactFields.MODIFIED_BY);
		}

		return builder;
	}

}
