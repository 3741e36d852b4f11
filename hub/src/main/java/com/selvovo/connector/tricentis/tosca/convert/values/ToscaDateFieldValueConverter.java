/*
 * Parses Tosca date strings into Date values, choosing between a US text format and ISO 8601 by
 * the identity of the target field.
 */
package com.selvovo.connector.tricentis.tosca.convert.values;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.jdt.annotation.Nullable;

class ToscaDateFieldValueConverter implements ToEntityValueConverter<String, Date> {

    private static final String TOSCA_CREATED_UPDATED_DATE_FORMAT = "MM/dd/yyyy hh:mm:ss a";

    @Nullable
    @Override
    public Date toEntityValue(Entity entity, Field<Date> field, String value) {
        // The literal Unknown stands for no date and becomes null.
        if ("Unknown".equals(value)) {
            return null;
        }

        // Created and modified timestamps come as US month-first text, for example 01/15/2020
        // 03:04:05 PM; a new formatter per call avoids sharing a SimpleDateFormat, which is not
        // thread-safe.
        if ("CreatedAt".equals(field.getIdentity()) ||
                "ModifiedAt".equals(field.getIdentity())) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(TOSCA_CREATED_UPDATED_DATE_FORMAT, Locale.US);
                return dateFormat.parse(value);
            } catch (ParseException e) {
                throw new ConnectorException(MessageFormat.format("Error parsing date: {0}", value), e);
            }
        }

        // All other fields are treated as ISO 8601 and normalised first.
        return DateTimeFieldBuilder.newIso8601DateTime(toIso8601DateString(value));
    }

    @VisibleForTesting
    static String toIso8601DateString(String dateString) {
        String isoDateString = dateString.substring(0, dateString.lastIndexOf('.') + 4);
        if (dateString.lastIndexOf('+') != -1) {
            isoDateString += dateString.substring(dateString.lastIndexOf('+')).replace(":", "");
        } else if (dateString.lastIndexOf('-') > dateString.lastIndexOf('.')) {
            isoDateString += dateString.substring(dateString.lastIndexOf('-')).replace(":", "");
        } else {
            isoDateString += "+0000";
        }
        return isoDateString;
    }
}
