/*
 * Maps the "tagger" ticket-field type, a choice from labelled options, to a value-with-label
 * schema field.
 */
package com.selvovo.connector.zendesk.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;

class ZendeskValueWithLabelFieldConverter extends ZendeskFieldConverter {

	@Override
	protected boolean canConvert(String fieldType) {
		return fieldType.equals("tagger");
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(String fieldType) {
		return Fields.newValueWithLabelField();
	}
}
