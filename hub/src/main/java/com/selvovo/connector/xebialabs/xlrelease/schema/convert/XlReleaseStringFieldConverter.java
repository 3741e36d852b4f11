/*
 * Converts string template variables that have no value provider into free-text string fields.
 */
package com.selvovo.connector.xebialabs.xlrelease.schema.convert;

import com.google.common.base.Objects;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseField;

public class XlReleaseStringFieldConverter extends XlReleaseFieldConverter<String> {

	@Override
	protected boolean canConvert(XlReleaseField field) {
		// The null value-provider check keeps this converter disjoint from the list-box converter,
		// which takes string variables that do have a provider.
		return Objects.equal(field.getType(), "xlrelease.StringVariable") && field.getValueProvider() == null;
	}

	@Override
	protected FieldBuilder<String, StringFieldBuilder> createFieldBuilder(XlReleaseField field) {
		return Fields.newStringField();
	}
}
