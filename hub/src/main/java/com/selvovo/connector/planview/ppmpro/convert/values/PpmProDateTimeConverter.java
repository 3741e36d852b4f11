/*
 * Converts PPM Pro date strings to Date values and Dates back to strings. toEntityValue returns
 * null for blank input and parses comment creation dates with a year-first date pattern only. For
 * other fields it tries a full date-time pattern, then a 12-hour date-time pattern, then a
 * date-only pattern; each fallback runs when the previous parse throws IllegalArgumentException.
 * toModelValue writes the 12-hour pattern.
 */
package com.selvovo.connector.planview.ppmpro.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.connector.planview.ppmpro.schema.PpmProCommentSchema;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class PpmProDateTimeConverter implements ToEntityValueConverter<String, Date>, ToModelValueConverter<Date, String> {

    private static final String PPM_PRO_DATETIME_PATTERN = "EEE MMM dd HH:mm:ss Z yyyy";
    private static final String PPM_PRO_ALTERNATE_DATETIME_PATTERN = "MM/dd/yyyy hh:mm:ss a";
    private static final String PPM_PRO_DATE_PATTERN = "MM/dd/yyyy";
    private static final String PPM_PRO_COMMENT_DATE_PATTERN = "yyyy/MM/dd";

    public static final Dates PPM_PRO_DATETIME_FORMAT = Dates.newDatesBuilder()
            .withPatterns(PPM_PRO_DATETIME_PATTERN)
            .create();
    private static final Dates PPM_PRO_ALTERNATE_DATETIME_FORMAT = Dates.newDatesBuilder()
            .withPatterns(PPM_PRO_ALTERNATE_DATETIME_PATTERN)
            .create();
    public static final Dates PPM_PRO_DATE_FORMAT = Dates.newDatesBuilder()
            .withPatterns(PPM_PRO_DATE_PATTERN)
            .create();
    // comment creation dates use a different format
    public static final Dates PPM_PRO_COMMENT_DATE_FORMAT = Dates.newDatesBuilder()
            .withPatterns(PPM_PRO_COMMENT_DATE_PATTERN)
            .create();

    @Nullable
    public Date toEntityValue(Entity entity, Field<Date> field, @Nullable String source) {
        if (source == null || source.trim().isEmpty()) {
            return null;
        }
        if (PpmProCommentSchema.CREATED.equals(field)) {
            // No fallback here: a comment date in any other layout fails with whatever the parse
            // throws.
            return PPM_PRO_COMMENT_DATE_FORMAT.parse(source);
        }
        try {
            return PPM_PRO_DATETIME_FORMAT.parse(source);
        } catch (IllegalArgumentException e) {
            return tryParseAlternateDateFormats(source);
        }
    }

    private Date tryParseAlternateDateFormats(String source) {
        try {
            return PPM_PRO_ALTERNATE_DATETIME_FORMAT.parse(source);
        } catch (IllegalArgumentException e) {
            return tryParseAsDate(source);
        }
    }

    private Date tryParseAsDate(String source) {
        // Last resort with no catch, so text that matches none of the three patterns makes this
        // parse throw to the caller.
        return PPM_PRO_DATE_FORMAT.parse(source);
    }

    @Nullable
    public String toModelValue(Entity entity, Field<Date> field, Date source) {
        String value = PPM_PRO_ALTERNATE_DATETIME_FORMAT.format(source);
        // The hh pattern writes the midnight hour as 12 with AM; this turns "12:15:00 AM" into
        // "00:15:00 AM" and leaves noon, "12:15:00 PM", alone.
        if (value.contains("AM") && value.contains(" 12:")) {
            value = value.replace(" 12:", " 00:");
        }
        return value;

    }
}
