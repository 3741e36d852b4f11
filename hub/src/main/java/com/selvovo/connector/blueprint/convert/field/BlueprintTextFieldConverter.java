/*
 * Turns a plain "Text" Blueprint property into a string field. Line breaks follow the multi-line
 * flag, and the properties named "Name" and "ID" are mapped onto standard fields.
 */
package com.selvovo.connector.blueprint.convert.field;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.blueprint.model.BlueprintPropertyMetadata;

public class BlueprintTextFieldConverter extends
		BlueprintFieldConverter<String, StringFieldBuilder> {

	@Override
	protected boolean canConvert(BlueprintPropertyMetadata property) {
		// This is the complement of the rich-text check, so every "Text" property matches exactly
		// one of the two text converters.
		return "Text".equals(property.getType()) && !property.isRichText();
	}

	@Override
	protected StringFieldBuilder createFieldBuilder(
			BlueprintPropertyMetadata property) {
		StringFieldBuilder builder = Fields.newStringField();
		if (property.isMultiLine()) {
			builder.withLineBreaks();
		}
		if ("Name".equals(property.getName())) {
			builder.mapsTo(ArtifactFields.SUMMARY);
		} else if ("ID".equals(property.getName())) {
			builder.mapsTo(ArtifactFields.FORMATTED_ID);
			builder.required();
		}
		return builder;
	}
}
