/*
 * Turns a Choice property that allows multiple selections into a multi-value labelled field.
 */
package com.selvovo.connector.blueprint.convert.field;

import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.blueprint.model.BlueprintPropertyMetadata;
import com.selvovo.connector.blueprint.schema.BlueprintFields;

import java.util.List;

public class BlueprintMultiChoiceFieldConverter
		extends BlueprintFieldConverter<List<ValueWithLabel>, ValueWithLabelCollectionFieldBuilder> {

	@Override
	protected boolean canConvert(BlueprintPropertyMetadata property) {
		return "Choice".equals(property.getType()) && property.allowMultiple();
	}

	@Override
	protected ValueWithLabelCollectionFieldBuilder createFieldBuilder(BlueprintPropertyMetadata property) {
		// dependsOn(TYPE) links this field to the type field; identity, label and flags are added
		// afterwards by createField in the base class.
		return Fields.newMultiValueWithLabelField().dependsOn(
				BlueprintFields.TYPE);
	}
}
