/*
 * Predicate that keeps every field except those whose template is ArtifactFields.REVISION, so
 * filtering a field list with it drops the revision field. A null field throws
 * NullPointerException instead of being kept or dropped.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;

import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

class CreationFieldsFilter implements Predicate<Field<?>> {

	private static final Set<FieldTemplate<?>> FILTERED_FIELD_TEMPLATES = ImmutableSet.of(ArtifactFields.REVISION);

	@Override
	public boolean apply(@Nullable Field<?> field) {
		FieldTemplate<?> fieldTemplate = Preconditions.checkNotNull(field).getFieldTemplate();
		return !FILTERED_FIELD_TEMPLATES.contains(fieldTemplate);
	}

}
