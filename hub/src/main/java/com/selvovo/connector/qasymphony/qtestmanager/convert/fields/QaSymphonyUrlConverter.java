/*
 * Turns every field of type Url into a plain URI field; the field's name, options and artifact
 * type play no part.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyField;

public class QaSymphonyUrlConverter extends QaSymphonyFieldConverter {

	@Override
	protected boolean canConvert(QaSymphonyField field) {
		return "Url".equals(field.getType());
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(QaSymphonyField field, String typeId) {
		return Fields.newUriField();
	}

}
