/*
 * Builds a date-only field from a property of type Date, leaving the two datetime-precision names
 * to BlueprintDateTimeFieldConverter. A given bound is parsed with a year-month-day pattern; a
 * missing bound falls back to a fixed date.
 */
package com.selvovo.connector.blueprint.convert.field;

import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.blueprint.BlueprintUtils;
import com.selvovo.connector.blueprint.model.BlueprintPropertyMetadata;

import java.util.Date;

public class BlueprintDateFieldConverter extends BlueprintFieldConverter<Date, DateFieldBuilder> {

	@Override
	protected boolean canConvert(BlueprintPropertyMetadata property) {
		String propertyName = property.getName();
		if (propertyName != null) {
			// Excluding datetime-precision names keeps this converter and the datetime one from
			// both matching: "Created On" goes to the datetime converter.
			return "Date".equals(property.getType())
					&& !BlueprintDateTimeFieldConverter.hasDatetimePrecision(propertyName);
		}
		// A property without a name is never treated as a date field.
		return false;
	}

	@Override
	protected DateFieldBuilder createFieldBuilder(BlueprintPropertyMetadata property) {
		DateFieldBuilder builder = Fields.newDateField();

		String maxValue = property.getMaxValue();
		String minValue = property.getMinValue();

		// Fixed bounds are used when no range is defined in the field.
		// 9999-12-31 00:00:00 GMT
		builder.maxValue(maxValue != null ? parseDate(maxValue) : new Date(253402214400000L));
		// 1900-01-01 00:00:00 GMT
		builder.minValue(minValue != null ? parseDate(minValue) : new Date(-2208988800000L));

		return builder;
	}

	private Date parseDate(String dateValue) {
		return BlueprintUtils.parseDate(dateValue, "yyyy-MM-dd");
	}

}
