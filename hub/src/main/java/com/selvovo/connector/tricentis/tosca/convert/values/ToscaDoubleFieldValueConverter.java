package com.selvovo.connector.tricentis.tosca.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Parses numeric Tosca text to a Double using the German number format, so a comma is the decimal
 * separator and a dot groups thousands: 1.234,5 becomes 1234.5.
 */
class ToscaDoubleFieldValueConverter implements ToEntityValueConverter<String, Double> {

    @Nullable
    @Override
    public Double toEntityValue(Entity entity, Field<Double> field, String value) {
        return toDouble(value, Locale.GERMAN);
    }

    private Double toDouble(String value, Locale locale) {
        try {
            NumberFormat numberFormat = NumberFormat.getInstance(locale);
            // NumberFormat.parse reads from the start and stops at the first unusable character,
            // so 12abc yields 12; text without a leading number fails and is wrapped in a
            // ConnectorException.
            Number number = numberFormat.parse(value);
            return number.doubleValue();
        } catch (ParseException e) {
            throw new ConnectorException(MessageFormat.format("Cannot parse {0} to double using {1} locale", value, locale), e);
        }
    }
}
