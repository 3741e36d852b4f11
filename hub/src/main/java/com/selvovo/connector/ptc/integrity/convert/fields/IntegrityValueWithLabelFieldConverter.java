/*
 * Decides which work item fields become single-valued value-with-label fields and builds their
 * schema entries. A field qualifies when its type is pick, state or project and it is not
 * multi-valued. State fields map onto the artifact status, depend on the type field and are always
 * required and read-only. Project fields map onto the artifact project, with flags chosen from the
 * schema type and the artifact type held in the shared creation context.
 */
package com.selvovo.connector.ptc.integrity.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.model.IntegrityRoleType;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldCreationContext;
import com.selvovo.connector.ptc.integrity.schema.IntegritySchemaType;

import java.util.Objects;
import java.util.Optional;

/**
 * Converter that handles integrity fields that map onto {@link ValueWithLabelField}.
 */
class IntegrityValueWithLabelFieldConverter extends IntegrityFieldsToFieldConverter {

	IntegrityValueWithLabelFieldConverter(IntegrityFieldCreationContext context) {
		super(context);
	}

	@Override
	boolean canConvert(IntegrityWorkItem integrityField) {
		// Multi-valued fields of these three types are rejected, since the builder made here holds
		// a single value.
		return (isPicklistField(integrityField) || isStatusField(integrityField) || isProjectField(integrityField))
				&& !isMultiValued(integrityField);
	}

	@Override
	FieldBuilder<?, ?> createFieldBuilder(IntegrityWorkItem integrityField) {
		ValueWithLabelFieldBuilder fb = Fields.newValueWithLabelField();
		// The type checks compare one value with distinct literals, so at most one branch applies
		// and replacing the builder for project fields loses no status settings.
		if (isStatusField(integrityField)) {
			fb.dependsOn(context.getTypeField());
			fb.mapsTo(ArtifactFields.STATUS);
		}
		if (isProjectField(integrityField)) {
			fb = projectFieldBuilder();
		}

		return fb;
	}

	@Override
	boolean isRequired(IntegrityWorkItem integrityField) {
		// Status fields are required whatever the inherited rule says.
		return isStatusField(integrityField) || super.isRequired(integrityField);
	}

	@Override
	boolean isReadOnly(IntegrityWorkItem integrityField) {
		// The shared category field is matched by its localized name rather than its type.
		return isStatusField(integrityField) || isSharedCategoryField(integrityField)
				|| super.isReadOnly(integrityField);
	}

	/**
	 * Determines if the given integrity field has the data_type pick, and is thus translatable to a
	 * {@link ValueWithLabelField}.
	 */
	private boolean isPicklistField(IntegrityWorkItem integrityField) {
		return "pick".equals(integrityField.getType());
	}

	/**
	 * Determines if the given integrity field represents the workitem status
	 */
	private boolean isStatusField(IntegrityWorkItem integrityField) {
		return "state".equals(integrityField.getType());
	}

	private boolean isProjectField(IntegrityWorkItem integrityField) {
		return "project".equals(integrityField.getType());
	}

	private boolean isSharedCategoryField(IntegrityWorkItem integrityField) {
		return IntegrityLocalizedFieldNames.sharedCategory(context.getRepositoryState()).equals(
				integrityField.getName());
	}

	private ValueWithLabelFieldBuilder projectFieldBuilder() {
		ValueWithLabelFieldBuilder builder = Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT);
		IntegritySchemaType type = context.getSchemaType();
		// Query-language retrieval gets a project field with no required, volatile or read-only
		// flag.
		if (Objects.equals(IntegritySchemaType.QUERY_LANGUAGE_RETRIEVAL, type)) {
			return builder;
		}
		// For a node-role artifact type, the project field is required and volatile outside
		// transitions, and read-only during a transition.
		if (isRoleNode(context.getType()) && IntegritySchemaType.TRANSITION != type) {
			builder = builder.required();
			return builder.volatility(Volatility.VOLATILE);
		}
		if (isRoleNode(context.getType()) && IntegritySchemaType.TRANSITION == type) {
			return builder.readOnly();
		}
		
		return builder;
	}

	private static boolean isRoleNode(ValueWithLabel type) {
		// A type with no role property, or whose role does not parse to NODE, is not a node.
		if (!type.hasProperty("role")) {
			return false;
		}

		Optional<IntegrityRoleType> roleType = IntegrityRoleType.fromString(type.getProperty("role"));
		return (roleType.isPresent() && IntegrityRoleType.NODE.equals(roleType.get()));

	}

	@Override
	protected boolean supportsModificationOfRequiredPropertyForQueryLanguage() {
		return true;
	}

}
