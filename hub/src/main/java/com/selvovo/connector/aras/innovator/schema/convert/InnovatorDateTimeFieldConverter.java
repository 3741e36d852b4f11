/*
 * Converts date-typed Innovator fields into date-time fields when they have no pattern, an empty
 * pattern, or a date-time pattern. The builder is created first, then mapped to the common
 * creation field when the name is created_on, and then bounded by the limits the date converter
 * uses.
 */
package com.selvovo.connector.aras.innovator.schema.convert;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.aras.innovator.model.InnovatorField;

import java.util.Date;

public class InnovatorDateTimeFieldConverter implements InnovatorFieldConverter<Date> {

	@Override
	public boolean canConvert(InnovatorField field) {
		String pattern = field.getPattern();
		// The null check comes first so equals is never called on a null pattern; the pattern sets
		// here and in InnovatorDateFieldConverter don't overlap, so a date field matches at most
		// one of the two.
		return field.isDataType("date") && (pattern == null || pattern.equals("")|| pattern.equals("short_date_time") || pattern.equals("long_date_time"));
	}

	@Override
	public FieldBuilder<Date, ?> createFieldBuilder(InnovatorField field, ManagedFields managedFields) {
		DateTimeFieldBuilder builder = managedFields.newDateTimeField();
		setFieldMappings(builder, field);
		setConstraints(builder);
		return builder;
	}

	private void setFieldMappings(DateTimeFieldBuilder builder, InnovatorField field) {
		if ("created_on".equals(field.getName())) {
			builder.mapsTo(ArtifactFields.CREATED);
		}
	}

	private void setConstraints(DateTimeFieldBuilder builder) {
		builder.minValue(InnovatorDateFieldConverter.MIN_DATE);
		builder.maxValue(InnovatorDateFieldConverter.MAX_DATE);
	}

}
