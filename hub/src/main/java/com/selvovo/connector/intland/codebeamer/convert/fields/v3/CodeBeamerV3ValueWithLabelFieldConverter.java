/*
 * Builds a single-value labeled choice field for non-multi-valued "OptionChoiceField" tracker
 * fields with a valid reference type. The schema type given to the constructor decides whether the
 * "status" field is built at all. For the creation schema, createFieldBuilder returns null for it;
 * for any other schema, status is mapped to the standard status field as read-only and required.
 * Fields without options are made read-only, and known tracker item fields are mapped to priority,
 * severity or resolution. Every built field is declared dependent on the artifact type field.
 */
package com.selvovo.connector.intland.codebeamer.convert.fields.v3;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;
import com.selvovo.connector.intland.codebeamer.schema.v3.CodeBeamerV3SchemaRetriever;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3ValueWithLabelFieldConverter extends CodeBeamerV3AbstractFieldConverter {

	public final CodeBeamerV3SchemaRetriever.CodeBeamerV3SchemaType schemaType;

	public CodeBeamerV3ValueWithLabelFieldConverter(CodeBeamerV3SchemaRetriever.CodeBeamerV3SchemaType schemaType) {
		this.schemaType = schemaType;
	}

	@Override
	protected boolean canConvert(CodeBeamerV3TrackerField field) {
		return field.getType().equals("OptionChoiceField") && !field.isMultiValued() && hasValidReferenceType(field);
	}

	@Override
	@Nullable
	protected FieldBuilder<?, ?> createFieldBuilder(CodeBeamerV3TrackerField field, ManagedFields managedFields) {
		// Both conditions are needed, so "status" in a non-creation schema falls through and is
		// built.
		if (isCreatedOnly(field)
				&& this.schemaType.equals(CodeBeamerV3SchemaRetriever.CodeBeamerV3SchemaType.CREATION_SCHEMA)) {
			return null;
		}

		ValueWithLabelFieldBuilder builder = managedFields.newValueWithLabelField();

		if (!hasOptions(field)) { // If we have no options, it makes no sense to allow users to edit the field.
			builder.readOnly();
		}

		// Runs after the no-options check, so status ends up read-only whether or not it has
		// options.
		setStandardFieldSemantics(field, builder);

		setReferenceType(field, builder);

		// Values of this field depend on the "Issue type"
		managedFields.addDependency(builder, ArtifactFields.TYPE);
		return builder;
	}

	private boolean isCreatedOnly(CodeBeamerV3TrackerField field) {
		return "status".equals(field.getTrackerItemField());
	}

	private boolean hasOptions(CodeBeamerV3TrackerField field) {
		return !field.getOptions().isEmpty();
	}

	private void setStandardFieldSemantics(CodeBeamerV3TrackerField field, ValueWithLabelFieldBuilder builder) {
		if ("priority".equals(field.getTrackerItemField())) {
			builder.mapsTo(ArtifactFields.PRIORITY);
		}
		if ("severities".equals(field.getTrackerItemField())) {
			builder.mapsTo(ArtifactFields.SEVERITY);
		}
		if ("resolutions".equals(field.getTrackerItemField())) {
			builder.mapsTo(ArtifactFields.RESOLUTION);
		}
		if ("status".equals(field.getTrackerItemField())) {
			builder.mapsTo(ArtifactFields.STATUS).readOnly().required();
		}
	}
}
