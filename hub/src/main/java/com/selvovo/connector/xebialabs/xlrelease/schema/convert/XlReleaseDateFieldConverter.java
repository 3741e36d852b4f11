/*
 * Turns date template variables into date-time fields bounded by fixed ISO-8601 limits, with the
 * shared identity, label and properties added by the base converter.
 */
package com.selvovo.connector.xebialabs.xlrelease.schema.convert;

import com.google.common.base.Objects;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseField;

import java.util.Date;

public class XlReleaseDateFieldConverter extends XlReleaseFieldConverter<Date> {

	@Override
	protected boolean canConvert(XlReleaseField field) {
		return Objects.equal(field.getType(), "xlrelease.DateVariable");
	}

	@Override
	protected FieldBuilder<Date, DateTimeFieldBuilder> createFieldBuilder(XlReleaseField field) {
		// The range runs from midnight at the start of 1900 to midnight on the last day of 9999,
		// both given as ISO-8601 local timestamps.
		return Fields.newDateTimeField().minValue(DateTimeFieldBuilder.newIso8601DateTime("1900-01-01T00:00:00"))
				.maxValue(DateTimeFieldBuilder.newIso8601DateTime("9999-12-31T00:00:00"));
	}
}
