/*
 * Turns Clarizen fields typed Date, plus DateTime fields whose names are on a fixed list, into
 * date fields bounded from 1900 to 3000, and marks ResourceRateDate volatile. isForcedDateField is
 * also checked by the date-time converter, which rejects those fields, so a DateTime field is
 * claimed by exactly one of the two.
 */
package com.selvovo.connector.clarizen.convert.fields;

import com.google.common.collect.Sets;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.model.ClarizenField;

import java.util.Date;
import java.util.Set;

public class ClarizenDateFieldConverter extends ClarizenFieldConverter<Date> {

	/**
	 * Also used by ClarizenDateTimeFieldConverter, so changing these bounds changes both date and
	 * date-time fields.
	 */
	public static final Date MIN_DATE = DateTimeFieldBuilder.newIso8601DateTime("1900-01-01'T'00:00:00'Z'");
	public static final Date MAX_DATE = DateTimeFieldBuilder.newIso8601DateTime("3000-12-31'T'00:00:00'Z'");

	/**
	 * Names are matched ignoring case, and only when the Clarizen type is DateTime; these fields
	 * are then converted as dates rather than date-times.
	 */
	private static final Set<String> FORCED_DATE_FIELD_IDS = Sets.newHashSet("StartDate", "EndDate", "DueDate",
			"ActualStartDate", "ActualEndDate");

	@Override
	public boolean canConvert(ClarizenField field, ValueWithLabel type) {
		return "Date".equalsIgnoreCase(field.getType()) || isForcedDateField(field);
	}

	static boolean isForcedDateField(ClarizenField field) {
		return "DateTime".equalsIgnoreCase(field.getType())
				&& FORCED_DATE_FIELD_IDS.stream().anyMatch(id -> id.equalsIgnoreCase(field.getName()));
	}

	/**
	 * constructs the field - assumes canConvert has already passed. This method is free to throw runtime exceptions if
	 * an unexpected condition is met
	 */
	@Override
	public FieldBuilder<Date, ?> createFieldBuilder(ClarizenField field, ValueWithLabel type) {
		DateFieldBuilder builder = Fields.newDateField();
		setFieldMinMax(builder);
		setVolatility(field, builder);

		return builder;
	}

	void setFieldMinMax(DateFieldBuilder builder) {
		builder.minValue(MIN_DATE);
		builder.maxValue(MAX_DATE);
	}

	/**
	 * Only a field named ResourceRateDate, ignoring case, becomes volatile here; the base
	 * converter's forced list can mark other fields volatile afterwards.
	 */
	private void setVolatility(ClarizenField field, DateFieldBuilder builder) {
		if ("ResourceRateDate".equalsIgnoreCase(field.getName())) {
			builder.volatility(Volatility.VOLATILE);
		}
	}
}
