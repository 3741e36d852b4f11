/*
 * Translates booleans between the entity model and the string encodings JiraAlign uses per field.
 * Outgoing, fields in the one-or-zero list become "1" or "0", fields in the one-or-null lists
 * (matched by field or by field template) become "1" or null, and every other field becomes "true"
 * or "false". Incoming, every field is decoded the same way: "1" or "true" in any case is true,
 * anything else is false. The null-value strategy also calls isOneOrNullBooleanField so missing
 * values of these fields read as false.
 */
package com.selvovo.connector.atlassian.jiraalign.convert.values;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignCapabilityCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignDefectCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldTemplates;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignStoryCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignTaskCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignThemeCreationSchema;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts {@link Boolean}s to JiraAlign {@link String}s and back. Some fields use "1" and "0", others "1" and null
 * (for example <code>BLOCKED_CHECK</code>); all remaining fields use "true" and "false". "1" and "true" are read as
 * {@link Boolean#TRUE}.
 */
public class JiraAlignBooleanConverter
		implements ToEntityValueConverter<String, Boolean>, ToModelValueConverter<Boolean, String> {

	/**
	 * Concrete fields that send null in place of false; List.contains matches them by equals.
	 */
	private static final List<Field<Boolean>> ONE_OR_NULL_BOOLEAN_FIELDS = ImmutableList.of(
			JiraAlignDefectCreationSchema.COMMERCIALIZE, JiraAlignDefectCreationSchema.PM_REVIEWED);

	/**
	 * Templates shared by several schemas; any field built from one of these counts as
	 * one-or-null.
	 */
	private static final List<FieldTemplate<Boolean>> ONE_OR_NULL_BOOLEAN_FIELD_TEMPLATES = ImmutableList.of(
			JiraAlignFieldTemplates.AFFECTS_DOC, JiraAlignFieldTemplates.BLOCKED_CHECK,
			JiraAlignFieldTemplates.DUPLICATE_OF, JiraAlignFieldTemplates.FROM_CUSTOMER);

	private static final List<Field<Boolean>> ONE_OR_ZERO_BOOLEAN_FIELDS = ImmutableList.of(
			JiraAlignStoryCreationSchema.MMF, JiraAlignCapabilityCreationSchema.MVP,
			JiraAlignThemeCreationSchema.IS_ACTIVE, JiraAlignThemeCreationSchema.IS_MAJOR,
			JiraAlignTaskCreationSchema.IS_AUTOMATION, JiraAlignTaskCreationSchema.IS_BLOCKED);

	@Override
	public @Nullable String toModelValue(Entity entity, Field<Boolean> field, Boolean value) {
		// Example: IS_BLOCKED false gives "0", a field built on BLOCKED_CHECK false gives null,
		// and any other field false gives "false".
		if (ONE_OR_ZERO_BOOLEAN_FIELDS.contains(field)) {
			return value.booleanValue() ? "1" : "0";
		} else if (isOneOrNullBooleanField(field)) {
			return value.booleanValue() ? "1" : null;
		}
		return value.toString();
	}

	@Override
	public @Nullable Boolean toEntityValue(Entity entity, Field<Boolean> field, String value) {
		// Example: "1" and "TRUE" give true; "0", "yes" and "" give false.
		return "1".equals(value) || Boolean.valueOf(value);
	}

	static boolean isOneOrNullBooleanField(Field<?> field) {
		return ONE_OR_NULL_BOOLEAN_FIELDS.contains(field) || hasOneOrNullBooleanFieldTemplate(field);
	}

	static boolean hasOneOrNullBooleanFieldTemplate(Field<?> field) {
		// Fields without a template are excluded before the list lookup.
		return field.getFieldTemplate() != null
				&& ONE_OR_NULL_BOOLEAN_FIELD_TEMPLATES.contains(field.getFieldTemplate());
	}
}
