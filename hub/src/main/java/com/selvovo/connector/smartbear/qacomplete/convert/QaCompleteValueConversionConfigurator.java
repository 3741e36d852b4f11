/*
 * Registers the QA Complete value converters and the null-value strategy with the conversion
 * configuration. It also holds the converters for booleans, dates and simple labelled values. A
 * field identity starting with "Custom" marks a custom field: such fields use "Yes"/"No" booleans
 * and MM/dd/yyyy dates. Standard fields use true/false, and their timestamps follow the field's
 * PRECISION constraint. Dates are parsed and formatted in UTC with the US locale, and a parse
 * failure is raised as a ConnectorException.
 */
package com.selvovo.connector.smartbear.qacomplete.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

public class QaCompleteValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {
	/**
	 * Identity prefix that marks a custom field; the boolean and date converters test identities
	 * against it.
	 */
	public static final String CUSTOM_FIELD_PREFIX = "Custom";
	public final static String CUSTOM_DATE_FORMAT = "MM/dd/yyyy";
	public final static String DATE_FORMAT_WITH_SECONDS = "yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * Used when a standard date field has neither day nor second precision.
	 */
	public final static String DATE_FORMAT_WITH_MILLISECONDS = "yyyy-MM-dd'T'HH:mm:ss.SSS";

	public QaCompleteValueConversionConfigurator() {
	}

	@Override
	public void configure(ValueConversionConfiguration configurable) {

		configurable.registerConverter(QaCompleteAttachmentToAttachmentConverter.class);

		configurable.registerConverter(QaCompleteNoteToCommentConverter.class);
		configurable.registerConverter(DateConverter.class);

		configurable.registerConverter(StringToValueWithLabelConverter.class);
		configurable.registerConverter(QaCompleteWebLinkConverter.class);
		configurable.registerConverter(QaCompleteLinkedItemToArtifactLinkConverter.class);
		configurable.registerConverter(QaCompleteArtifactLinkToLinkedItemRequestConverter.class);
		configurable.registerConverter(QaCompleteMultiSelectConverter.class);

		configurable.registerConverter(QaCompletePersonConverter.class);
		configurable.registerConverter(BooleanConverter.class);

		// Supplies the placeholder texts sent when a field value is null.
		configurable.registerNullValueStrategy(QaCompleteNullValueStrategy.class);

	}

	/**
	 * The null-value strategy calls falseAsString, so an empty boolean is written in the same text
	 * as a written false.
	 */
	static class BooleanConverter
			implements ToEntityValueConverter<String, Boolean>, ToModelValueConverter<Boolean, String> {

		private static final String CUSTOM_TRUE = "Yes";
		private static final String STANDARD_TRUE = "true";

		@Override
		public String toModelValue(Entity entity, Field<Boolean> field, Boolean value) {
			// Example: true on a field named Custom1 gives "Yes", and on a field named Status
			// gives "true".
			return value ? trueAsString(field) : falseAsString(field);
		}

		private static String trueAsString(Field<Boolean> field) {
			return field.getIdentity().startsWith(CUSTOM_FIELD_PREFIX) ? CUSTOM_TRUE : STANDARD_TRUE;
		}

		static String falseAsString(Field<?> field) {
			return field.getIdentity().startsWith(CUSTOM_FIELD_PREFIX) ? "No" : "false";
		}

		@Override
		public Boolean toEntityValue(Entity entity, Field<Boolean> field, String value) {
			// Only an exact, case-sensitive "Yes" or "true" reads as true; "TRUE", "No" or any
			// other text reads as false.
			return value.equals(CUSTOM_TRUE) || value.equals(STANDARD_TRUE);
		}

	}

	protected static class DateConverter
			implements ToEntityValueConverter<String, Date>, ToModelValueConverter<Date, String> {

		@Override
		public @Nullable
		Date toEntityValue(Entity entity, Field<Date> field, String value) {
			// The zero-date string, which the null-value strategy writes for empty standard dates,
			// and the empty string both read as null.
			if (!"0001-01-01T00:00:00.0000000".equals(value) && !"".equals(value)) {
				// Custom fields are checked first, so their MM/dd/yyyy format wins over any
				// precision constraint.
				if (field.getIdentity().startsWith(CUSTOM_FIELD_PREFIX)) {
					return parseDate(value, CUSTOM_DATE_FORMAT);
				}
				// Day precision parses only year, month and day.
				if (field.getConstraints().hasConstraint(DateTimeFieldConstraints.PRECISION) && field.getConstraints().getConfiguration(DateTimeFieldConstraints.PRECISION).getPrecision().equals(TimeUnit.DAYS)){
					return parseDate(value, "yyyy-MM-dd");
				}
				// Second precision parses up to seconds; SimpleDateFormat.parse stops at the end
				// of its pattern and ignores trailing text such as fractional seconds.
				if (field.getConstraints().hasConstraint(DateTimeFieldConstraints.PRECISION) && field.getConstraints().getConfiguration(DateTimeFieldConstraints.PRECISION).getPrecision().equals(TimeUnit.SECONDS)){
					return parseDate(value, DATE_FORMAT_WITH_SECONDS);
				}
				
				// Without a precision constraint, the value is read with milliseconds after being
				// shortened by removeExtraZeros.
				String dateTimeString = removeExtraZeros(value);
				return parseDate(dateTimeString, DATE_FORMAT_WITH_MILLISECONDS);
			}
			return null;
		}
		
		
		/**
		 * Drops the last four characters: a value ending in .1234567 ends in .123 afterwards.
		 */
		private String removeExtraZeros(String value) {
			// reduce the value from 7 digits of precision to 3 digits (milliseconds)
			return value.substring(0, value.length() - 4);
		}

		@Override
		public @Nullable
		String toModelValue(Entity entity, Field<Date> field, Date value) {
			// Formats are chosen in the same order as when reading: custom first, then day, then
			// second precision, and milliseconds otherwise.
			if (field.getIdentity().startsWith(CUSTOM_FIELD_PREFIX)) {
				return formatDate(value, CUSTOM_DATE_FORMAT);
			}
			if (field.getConstraints().hasConstraint(DateTimeFieldConstraints.PRECISION) && field.getConstraints().getConfiguration(DateTimeFieldConstraints.PRECISION).getPrecision().equals(TimeUnit.DAYS)){
				return formatDate(value, "yyyy-MM-dd");
			}
			if (field.getConstraints().hasConstraint(DateTimeFieldConstraints.PRECISION) && field.getConstraints().getConfiguration(DateTimeFieldConstraints.PRECISION).getPrecision().equals(TimeUnit.SECONDS)){
				return formatDate(value, DATE_FORMAT_WITH_SECONDS);
			}
			
			return formatDate(value, DATE_FORMAT_WITH_MILLISECONDS);
		}

		/**
		 * A new formatter is made per call, because SimpleDateFormat is not thread-safe and must
		 * not be shared.
		 */
		String formatDate(Date value, String dateFormatString) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString, Locale.US);
			// UTC keeps the written text independent of the server's default time zone.
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			return dateFormat.format(value);
		}
	}

	/**
	 * Public helper that DateConverter uses for all parsing, with the same UTC zone and US locale
	 * as formatDate.
	 */
	public static Date parseDate(String dateString, String formatString) {
		SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date parsed = null;
		try {
			parsed = format.parse(dateString);
		} catch (ParseException e) {
			// Unparseable text becomes a ConnectorException that carries the original
			// ParseException.
			throw new ConnectorException("Error parsing date", e);
		}
		return parsed;
	}

	/**
	 * Reads single-value text fields: "0" or blank text means no value, and anything else becomes
	 * a ValueWithLabel built from the raw text.
	 */
	private static class StringToValueWithLabelConverter
			implements ToEntityValueConverter<String, ValueWithLabel> {

		@Override
		public @Nullable
		ValueWithLabel toEntityValue(Entity entity, Field<ValueWithLabel> field, String value) {
			if ("0".equals(value) || "".equals(value.trim())) {
				return null;
			}
			return ValueWithLabel.create(value);
		}
	}

}
