/*
 * Turns a search condition value into the string the Clarizen query expects. The format is chosen
 * from the value's runtime class and, for lists and dates, from the field's metadata. Checks run
 * in order, the first matching type wins, and an unsupported value raises ConnectorException.
 */
package com.selvovo.connector.clarizen.search;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.ClarizenConstants;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Convert expression field arguments.
 */
public class ClarizenQueryLanguageFieldConverter {
    /**
     * Strings pass through unchanged; rich text gives its content; URIs, numbers and booleans use
     * String.valueOf. A single-select value sends its label, but a multi-select list sends ids.
     */
    public static @Nullable String convertToConditionValueString(Field<?> field, Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof RichText) {
            return ((RichText) value).getContent();
        }
        if (value instanceof URI) {
            return String.valueOf(value);
        }
        if (value instanceof ValueWithLabel) {
            return ((ValueWithLabel) value).getLabel();
        }
        // A list counts as multi-select only when the field's component type is ValueWithLabel;
        // any other list falls through to the exception.
        if (value instanceof List && ValueWithLabel.class.equals(field.getComponentType())) {
            return convertMultiSelectToString((List<ValueWithLabel>) value);
        }
        if (value instanceof Long) {
            return String.valueOf(value);
        }
        if (value instanceof Double) {
            return String.valueOf(value);
        }
        if (value instanceof Boolean) {
            return String.valueOf(value);
        }
        // A field with day precision is formatted with ClarizenConstants.DATE. Any other date
        // field, including one with no precision constraint, uses DATETIME.
        if (value instanceof java.util.Date) {
            if (isDateField(field)) {
                return ClarizenConstants.DATE.format((java.util.Date) value);
            } else {
                return ClarizenConstants.DATETIME.format((java.util.Date) value);
            }
        }
        // A person is matched by its ID attribute, not by its name.
        if (value instanceof PersonHandle) {
            return ((PersonHandle) value).getAttribute(PersonFields.ID);
        }
        throw new ConnectorException(MessageFormat.format("Value is not of a supported type: {0}", value));
    }

    private static String convertMultiSelectToString(List<ValueWithLabel> value) {
        // Joins the ids with semicolons, so ids a and b give "a;b".
        return value.stream().map(ValueWithLabel::getId).collect(Collectors.joining(";"));
    }

    /**
     * True only if a precision constraint exists and its unit is days; presence is checked first
     * so a missing configuration is never read.
     */
    private static boolean isDateField(Field<?> field) {
        return field.getConstraints().hasConstraint(DateTimeFieldConstraints.PRECISION)
                && TimeUnit.DAYS.equals(field.getConstraints()
                        .getConfiguration(DateTimeFieldConstraints.PRECISION).getPrecision());
    }
}
