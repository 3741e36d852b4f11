package com.selvovo.artifacts.partial;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardField;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds a profile of only the included fields: given fields (by identity) and the fields that map to given standard
 * fields.
 */
public class AllowListArtifactProfileBuilder {

	/**
	 * Fields are kept by identity string, so any Field with the same identity matches, not only
	 * the very object passed to include.
	 */
	private final Set<String> fieldIdentities = new LinkedHashSet<>();
	private final Set<StandardField<?>> standardFields = new LinkedHashSet<>();

	AllowListArtifactProfileBuilder() {
	}

	public AllowListArtifactProfileBuilder include(Field<?>... fields) {
		return include(Arrays.asList(fields));
	}

	public AllowListArtifactProfileBuilder include(Collection<? extends Field<?>> fields) {
		fields.forEach(field -> fieldIdentities.add(field.getIdentity()));
		return this;
	}

	public AllowListArtifactProfileBuilder include(StandardField<?>... fields) {
		standardFields.addAll(Arrays.asList(fields));
		return this;
	}

	/**
	 * The sets are copied, so includes made after create do not change profiles already built.
	 */
	public ArtifactProfile create() {
		Set<String> identities = new LinkedHashSet<>(fieldIdentities);
		Set<StandardField<?>> standard = new LinkedHashSet<>(standardFields);
		return new ArtifactProfile(field -> identities.contains(field.getIdentity()) || mapsTo(field, standard),
				"including " + identities + " " + standard);
	}

	/**
	 * A field matches a standard field only through its template. A field with no template, or
	 * whose template has no standard field, never matches here.
	 */
	private static boolean mapsTo(Field<?> field, Set<StandardField<?>> standardFields) {
		FieldTemplate<?> template = field.getFieldTemplate();
		return template != null && template.getStandardField() != null
				&& standardFields.contains(template.getStandardField());
	}
}
