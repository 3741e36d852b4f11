/*
 * Keeps a field in the creation schema only if it is non-null, its template is not one of the
 * eight listed templates, and it is not a multi-valued field whose component type is ArtifactLink
 * or a supertype of it.
 */
package com.selvovo.connector.jama.schema;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ArtifactLink;

import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Predicate for filtering certain {@link Field}s out of the field creation schema.
 */
public class ExcludedFromCreationSchemaFieldsPredicate implements Predicate<Field<?>> {
	private final Set<FieldTemplate<?>> EXCLUDED_FIELDS = ImmutableSet.<FieldTemplate<?>> of(ArtifactFields.FORMATTED_ID,
			ArtifactFields.LOCATION, JamaFieldTemplates.ID, ArtifactFields.REVISION, ArtifactFields.ATTACHMENTS,
			ArtifactFields.COMMENTS, JamaFieldTemplates.TAGS, JamaFieldTemplates.LINKS);

	@Override
	public boolean apply(@Nullable Field<?> input) {
		// A null field yields false, so it is filtered out.
		return input != null && !EXCLUDED_FIELDS.contains(input.getFieldTemplate()) && !isExcludedLinkField(input);
	}

	private static boolean isExcludedLinkField(Field<?> input) {
		Class<?> componentType = input.getComponentType();
		// The check runs from componentType towards ArtifactLink. A multi-valued field whose
		// component type is Object is therefore excluded as well, while a single-valued
		// ArtifactLink field is kept.
		return input.isMultiValue() && componentType != null && componentType.isAssignableFrom(ArtifactLink.class);
	}
}
