/*
 * Maps a Planview field type letter and format string to a field builder with matching
 * constraints. The retriever creates one instance per row and calls newFieldBuilder once. Dates
 * and durations are limited to minute precision, and formats of the form integral.fractional size
 * numeric fields. Text formats set a maximum length, and selection types become value-with-label
 * fields. Type letters without a mapping yield null.
 */
package com.selvovo.connector.planview.schema.custom;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.artifacts.schema.Volatility.VOLATILE;
import static com.selvovo.artifacts.spi.schema.DateFieldBuilder.newIso8601Date;
import static com.selvovo.connector.planview.crud.retrieve.PlanviewFieldPropertyKeys.MAP_COLUMN;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DurationFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;

import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

class PlanviewCustomFieldType {

	static final String CUSTOM_FIELD_PREFIX = "pvcustom.";
	/**
	 * Digit budget shared by the integral and fractional digits of double fields.
	 */
	private static final int TOTAL_DIGITS_OF_DOUBLE = 15;

	private final String identity;
	private final String type;
	private final @Nullable String format;
	private final String mapColumn;

	/**
	 * identity and type must be non-null, otherwise NullPointerException; format may be null.
	 */
	PlanviewCustomFieldType(String identity, String type, @Nullable String format, String mapColumn) {
		this.identity = checkNotNull(identity);
		this.type = checkNotNull(type);
		this.format = format;
		this.mapColumn = mapColumn;
	}

	/**
	 * Create a builder for the given combination of type and format.
	 * 
	 * Planview date fields are built as date-time fields with minute precision, Planview duration fields as duration
	 * fields with minute precision.
	 * 
	 * @return builder or {@code null} if the type could not be determined
	 */
	@Nullable
	FieldBuilder<?, ?> newFieldBuilder() {
		if ("D".equals(type)) {
			// Dates become date-time fields at minute precision, bounded by a fixed minimum and
			// maximum ISO-8601 date.
			return (FieldBuilder<?, ?>) newDateTimeFieldBuilder()
					.constrainPrecision(TimeUnit.MINUTES)
					.minValue(newIso8601Date("1990-01-01"))
					.maxValue(newIso8601Date("2050-01-01"));
		} else if ("E".equals(type)) {
			return (FieldBuilder<?, ?>) newDurationFieldBuilder();
		} else if ("C".equals(type)) {
			return newDoubleFieldBuilder();
		} else if ("N".equals(type)) {
			// Number fields need a format; a null format throws NullPointerException in
			// newNumberFieldBuilderWithPotentialDecimalPlaces.
			return newNumberFieldBuilderWithPotentialDecimalPlaces();
		} else if ("T".equals(type) && !isBooleanFormat()) {
			// text fields with the boolean format are not supported
			return newStringFieldBuilder();
		} else if ("L".equals(type)) {
			return (FieldBuilder<?, ?>) newMultilineStringFieldBuilder();
		} else if ("S".equals(type)) {
			return (FieldBuilder<?, ?>) newValueWithLabelFieldBuilder();
		} else if ("M".equals(type)) {
			return (FieldBuilder<?, ?>) newMultiValueWithLabelFieldBuilder();
		} else {
			// Reached for unknown letters and also for T with format 1, which fails the text
			// branch and matches no later letter, so such rows produce no field.
			return null;
		}
	}

	private DateTimeFieldBuilder newDateTimeFieldBuilder() {
		return Fields.newDateTimeField();
	}

	private DurationFieldBuilder newDurationFieldBuilder() {
		return Fields.newDurationField()
				.constrainPrecision(TimeUnit.MINUTES);
	}

	private FieldBuilder<?, ?> newNumberFieldBuilderWithPotentialDecimalPlaces() {
		// Example: format 8.2 has 2 fractional digits and gives a double field, while format 9 or
		// 9.0 gives a long field.
		return getFractionalDigits(checkNotNull(format)) > 0 ?
				newDoubleFieldBuilder() :
				newLongFieldBuilder();
	}

	private FieldBuilder<?, ?> newDoubleFieldBuilder() {
		// Without a format the double field gets no digit limits.
		if (Strings.isNullOrEmpty(format)) {
			return (FieldBuilder<?, ?>) Fields.newDoubleField();
		}

		int fractionalDigits = getFractionalDigits(checkNotNull(format));
		int integralDigits = getIntegralDigits(checkNotNull(format));
		
		// Example: 10.2 allows 10 integral and 2 fractional digits, while 14.3 allows min(14, 15 -
		// 3) = 12 integral digits, keeping the total within 15.
		return (FieldBuilder<?, ?>) Fields.newDoubleField()
				.maxIntegralDigits(Math.min(integralDigits, TOTAL_DIGITS_OF_DOUBLE - fractionalDigits))
				.maxFractionalDigits(fractionalDigits);
	}

	private int getFractionalDigits(String fieldFormat) {
		// The dot is escaped because split takes a regex. Only a format with exactly one dot and a
		// numeric second part gives a non-zero result, so 5, 5.x and 1.2.3 all give 0.
		String[] parts = fieldFormat.split("\\.");
		if ((parts.length == 2) && (Ints.tryParse(parts[1]) != null)) {
			return Ints.tryParse(parts[1]);
		}
		return 0;
	}

	private int getIntegralDigits(String fieldFormat) {
		int digits = TOTAL_DIGITS_OF_DOUBLE;
		String[] parts = fieldFormat.split("\\.");
		if (parts.length > 0) {
			// The integral count is the number before the dot, so 10.2 gives 10.
			digits = Ints.tryParse(parts[0]);
		}
		return digits;
	}

	private LongFieldBuilder newLongFieldBuilder() {
		// The percent-complete field gets the short range and volatility, and every other long
		// field gets the int range.
		if (isPercentCompleteField()) {
			return Fields.newLongField().minValue((long) Short.MIN_VALUE).maxValue((long) Short.MAX_VALUE)
					.volatility(VOLATILE);
		}
		return Fields.newLongField().minValue((long) Integer.MIN_VALUE).maxValue((long) Integer.MAX_VALUE);
	}
	
	protected boolean isPercentCompleteField() {
		// Matched on the full identity, prefix included, so only pvcustom.PERCENT_COMPLETE
		// qualifies.
		return identity.equals(CUSTOM_FIELD_PREFIX + "PERCENT_COMPLETE");
	}

	private boolean isBooleanFormat() {
		// On a text type, format 1 makes newFieldBuilder return null.
		return "1".equals(format);
	}

	private FieldBuilder<?, ?> newStringFieldBuilder() {
		if (Strings.isNullOrEmpty(format)) {
			return (FieldBuilder<?, ?>) Fields.newStringField();
		}
		// A non-empty format is the maximum length, e.g. 255; non-numeric text makes parseInt
		// throw NumberFormatException.
		return (FieldBuilder<?, ?>) Fields.newStringField().maxLength(Integer.parseInt(format));
	}

	private StringFieldBuilder newMultilineStringFieldBuilder() {
		return Fields.newStringField().withLineBreaks();
	}

	private ValueWithLabelCollectionFieldBuilder newMultiValueWithLabelFieldBuilder() {
		return Fields.newMultiValueWithLabelField();
	}

	private ValueWithLabelFieldBuilder newValueWithLabelFieldBuilder() {
		// Single-select fields carry the map column as a property.
		return Fields.newValueWithLabelField()
				.property(MAP_COLUMN, mapColumn);
	}

}
