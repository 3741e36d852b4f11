/*
 * Creates single-choice fields for properties whose metadata describes a single-item list, and
 * each field depends on the tracker field given to the constructor. The hints map the priority,
 * resolution, status and severity properties to the standard artifact fields and mark descFormat
 * read-only.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Map;

class CodeBeamerSingleSelectFieldCreator extends CodeBeamerFieldCreator<ValueWithLabel> {

	private final Field<ValueWithLabel> trackerField;

	CodeBeamerSingleSelectFieldCreator(Field<ValueWithLabel> typeField) {
		super(CodeBeamerSchemaHints.<ValueWithLabel> newHints()
				.fieldTemplate("priority", ArtifactFields.PRIORITY)
				.fieldTemplate("resolution", ArtifactFields.RESOLUTION)
				.fieldTemplate("status", ArtifactFields.STATUS)
				.fieldTemplate("severity", ArtifactFields.SEVERITY)
				.forProperty("descFormat").readOnly()
				.build());
		trackerField = typeField;
	}

	@Override
	protected boolean canCreateFieldBuilder(String key, Map<?, ?> metadata) {
		return CodeBeamerChoiceFieldMetadataCapabilitiesProvider.isSingleItemList(metadata);
	}

	@Override
	protected FieldBuilder<ValueWithLabel, ValueWithLabelFieldBuilder> createFieldBuilder(String key,
			Map<?, ?> metadata, Map<String, Object> permissions) {
		ValueWithLabelFieldBuilder fieldBuilder = Fields.newValueWithLabelField();
		// Records the tracker field as a dependency of every field this creator builds.
		fieldBuilder.dependsOn(trackerField);
		return fieldBuilder;
	}
}
