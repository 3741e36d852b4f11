/*
 * Converts "text" and "textarea" ticket fields to string fields limited to 65535 bytes once
 * encoded as UTF-8.
 */
package com.selvovo.connector.zendesk.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;

import java.nio.charset.StandardCharsets;

class ZendeskTextFieldConverter extends ZendeskFieldConverter {

	@Override
	public FieldBuilder<?, ?> createFieldBuilder(String fieldType) {
		StringFieldBuilder stringFieldBuilder = Fields.newStringField().maxLengthInBytes(65535,
				StandardCharsets.UTF_8);
		// Only the multi-line "textarea" type allows line breaks; plain "text" fields stay
		// single-line.
		if (fieldType.equals("textarea")) {
			stringFieldBuilder.withLineBreaks();
		}
		return stringFieldBuilder;
	}

	@Override
	protected boolean canConvert(String fieldType) {
		return fieldType.equals("text") || fieldType.equals("textarea");
	}

}
