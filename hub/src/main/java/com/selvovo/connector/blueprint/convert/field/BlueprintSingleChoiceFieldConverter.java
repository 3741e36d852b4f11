/*
 * Turns a Blueprint "Choice" property that does not allow multiple values into a single
 * value-with-label field whose options depend on the artifact type. canConvert selects the
 * property, and createFieldBuilder builds the field.
 */
package com.selvovo.connector.blueprint.convert.field;

import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.blueprint.model.BlueprintPropertyMetadata;
import com.selvovo.connector.blueprint.schema.BlueprintFields;

public class BlueprintSingleChoiceFieldConverter
		extends
		BlueprintFieldConverter<ValueWithLabel, ValueWithLabelFieldBuilder> {

	@Override
	protected boolean canConvert(BlueprintPropertyMetadata property) {
		// Multi-valued "Choice" properties are rejected here.
		return "Choice".equals(property.getType()) && !property.allowMultiple();
	}

	@Override
	protected ValueWithLabelFieldBuilder createFieldBuilder(
			BlueprintPropertyMetadata property) {
		ValueWithLabelFieldBuilder builder = Fields.newValueWithLabelField()
				.dependsOn(BlueprintFields.TYPE);
		// New values are accepted only when the property allows custom values; otherwise the
		// builder keeps its defaults.
		if (property.isCustomValueAllowed()) {
			builder.acceptsNewValues();
		}
		return builder;
	}

}
