/*
 * Maps the ticket-field type "checkbox" to a boolean schema field; the shared conversion base
 * applies the label, flags and properties.
 */
package com.selvovo.connector.zendesk.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;

class ZendeskBooleanFieldConverter extends ZendeskFieldConverter {

	@Override
	protected boolean canConvert(String fieldType) {
		return fieldType.equals("checkbox");
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(String fieldType) {
		return Fields.newBooleanField();
	}

}
