/*
 * Adds schema fields for Bugzilla custom fields to a set of managed fields. create walks the
 * source field descriptions and keeps those that are custom and of a type the connector supports.
 * For a creation schema it also requires that they can be specified on creation. It builds each
 * kept field with a builder chosen by type, then sets its label, identity and required rule.
 * Builders come from managedFields and are only configured here, so nothing is returned.
 */
package com.selvovo.connector.mozilla.bugzilla.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.mozilla.bugzilla.BugzillaDateConstraints;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaFieldInformation;

import java.util.Date;
import java.util.List;

/**
 * Handles building fields for custom Bugzilla fields
 * 
 * 
 */
public class BugzillaCustomFieldBuilder {
	private final List<BugzillaFieldInformation> sourceFields;
	/**
	 * When true, fields that cannot be set on creation are left out.
	 */
	private final boolean isCreationSchema;

	public BugzillaCustomFieldBuilder(final List<BugzillaFieldInformation> sourceFields, final boolean isCreationSchema) {
		this.sourceFields = sourceFields;
		this.isCreationSchema = isCreationSchema;
	}

	public void create(final ManagedFields managedFields) {
		sourceFields.stream()
				.filter(field -> shouldBuildField(field))
				.forEach(field -> build(field, managedFields));
	}

	private boolean shouldBuildField(final BugzillaFieldInformation sourceField) {
		return sourceField.getType().isSupportedByConnector() &&
				sourceField.isCustom() &&
				isPartOfCurrentSchema(sourceField);
	}

	private boolean isPartOfCurrentSchema(final BugzillaFieldInformation sourceField) {
		// Example: a field not specifiable on creation is kept when isCreationSchema is false but
		// dropped when it is true.
		return !isCreationSchema || sourceField.isSpecifiableOnCreation();
	}

	private void build(final BugzillaFieldInformation field, final ManagedFields managedFields) {
		final FieldBuilder<?, ?> builder = getBuilderForType(field, managedFields);

		builder.label(field.getDisplayName());
		builder.identity(field.getName());

		// Mandatory fields are strictly required only if they can be given on creation; otherwise
		// the requiredIfNonEmpty rule is used.
		if (field.isMandatory()) {
			if (field.isSpecifiableOnCreation()) {
				builder.required();
			} else {
				builder.requiredIfNonEmpty();
			}
		}
	}

	private FieldBuilder<?, ?> getBuilderForType(final BugzillaFieldInformation field, final ManagedFields managedFields) {
		switch (field.getType()) {
		case STRING:
			// Single-line string values are capped at 255 characters.
			return (FieldBuilder<?, ?>) managedFields.newStringField()
					.maxLength(255);
		case SINGLE_SELECT:
			return (FieldBuilder<?, ?>) managedFields.newValueWithLabelField();
		case MULTI_LINE_STRING:
			return (FieldBuilder<?, ?>) managedFields.newStringField().withLineBreaks();
		case DATETIME:
			// Date-time and date fields are bounded by the same BugzillaDateConstraints range.
			return (FieldBuilder<?, ?>) managedFields.newDateTimeField()
					.minValue(new Date(BugzillaDateConstraints.MIN_DATE))
					.maxValue(new Date(BugzillaDateConstraints.MAX_DATE));
		case DATE:
			return (FieldBuilder<?, ?>) managedFields.newDateField()
					.minValue(new Date(BugzillaDateConstraints.MIN_DATE))
					.maxValue(new Date(BugzillaDateConstraints.MAX_DATE));
		case KEYWORDS: // TODO should we disallow adding keywords?
		case MULTI_SELECT:
			return (FieldBuilder<?, ?>) managedFields.newMultiValueWithLabelField();
		case BUG_ID:
			return (FieldBuilder<?, ?>) managedFields.newArtifactLinkField();
		case INTEGER:
			// The range is symmetric, -2147483647 to 2147483647; negating Integer.MAX_VALUE cannot
			// overflow, whereas negating Integer.MIN_VALUE would.
			return (FieldBuilder<?, ?>) managedFields.newLongField()
					.minValue((long) Math.negateExact(Integer.MAX_VALUE))
					.maxValue((long) Integer.MAX_VALUE);
		default:
			// Turn all other fields into strings, but disallow editing.
			return managedFields.newStringField()
					.readOnly();
		}
	}
}
