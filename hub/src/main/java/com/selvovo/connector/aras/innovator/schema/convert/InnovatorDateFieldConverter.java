/*
 * Converts date-typed Innovator fields whose pattern is short_date or long_date into date fields
 * bounded by MIN_DATE and MAX_DATE.
 */
package com.selvovo.connector.aras.innovator.schema.convert;

import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.aras.innovator.model.InnovatorField;

import java.util.Date;

public class InnovatorDateFieldConverter implements InnovatorFieldConverter<Date> {
	/**
	 * Package-visible so InnovatorDateTimeFieldConverter applies the same bounds to date-time
	 * fields.
	 */
	static final Date MIN_DATE = DateTimeFieldBuilder.newIso8601DateTime("1753-01-01'T'00:00:00'Z'");
	static final Date MAX_DATE = DateTimeFieldBuilder.newIso8601DateTime("9999-12-31'T'11:59:59'Z'");

	@Override
	public boolean canConvert(InnovatorField field) {
		String pattern = field.getPattern();
		// A null pattern fails here, so date fields without a pattern go to
		// InnovatorDateTimeFieldConverter instead.
		return field.isDataType("date") && pattern != null
				&& (pattern.equals("short_date") || pattern.equals("long_date"));
	}

	@Override
	public FieldBuilder<Date, ?> createFieldBuilder(InnovatorField field, ManagedFields managedFields) {
		DateFieldBuilder builder = managedFields.newDateField();
		builder.minValue(MIN_DATE);
		builder.maxValue(MAX_DATE);
		return builder;
	}

}
