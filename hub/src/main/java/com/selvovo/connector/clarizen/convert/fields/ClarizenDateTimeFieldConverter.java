/*
 * Turns Clarizen DateTime fields into date-time fields with the same 1900 to 3000 range as the
 * date converter, mapping CreatedOn to the common created field. It rejects the last-modified
 * field and any field the date converter forces to a plain date, so this converter never claims
 * those.
 */
package com.selvovo.connector.clarizen.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.model.ClarizenField;
import com.selvovo.connector.clarizen.schema.ClarizenFields;

import java.util.Date;

/**
 * Converts date-time fields to date-time-typed {@link Field}s.
 * 
 */
public class ClarizenDateTimeFieldConverter extends ClarizenFieldConverter<Date> {

	@Override
	public boolean canConvert(ClarizenField field, ValueWithLabel type) {
		return "DateTime".equalsIgnoreCase(field.getType()) && isNotLastModifiedField(field)
				&& !ClarizenDateFieldConverter.isForcedDateField(field);
	}

	/**
	 * Compares the name, ignoring case, with the identity of the last-modified field.
	 */
	private boolean isNotLastModifiedField(ClarizenField field) {
		return !field.getName().equalsIgnoreCase(ClarizenFields.LAST_MODIFIED.getIdentity());
	}

	/**
	 * constructs the field - assumes canConvert has already passed. This method is free to throw runtime exceptions if
	 * an unexpected condition is met
	 */
	@Override
	public FieldBuilder<Date, ?> createFieldBuilder(ClarizenField field, ValueWithLabel type) {
		DateTimeFieldBuilder builder = Fields.newDateTimeField();
		setFieldMinMax(builder);

		assignFieldTemplate(builder, field);

		return builder;
	}

	private void setFieldMinMax(DateTimeFieldBuilder builder) {
		builder.minValue(ClarizenDateFieldConverter.MIN_DATE);
		builder.maxValue(ClarizenDateFieldConverter.MAX_DATE);
	}

	/**
	 * Names are compared ignoring case; any other field gets no template mapping.
	 */
	private void assignFieldTemplate(DateTimeFieldBuilder builder, ClarizenField field) {
		if ("CreatedOn".equalsIgnoreCase(field.getName())) {
			builder.mapsTo(ArtifactFields.CREATED);
		}
	}
}
