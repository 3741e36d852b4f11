/*
 * Converts dates in both directions for TestRail. Outbound, dates are always formatted with the
 * M/dd/yyyy pattern. Inbound, the CREATED and MODIFIED fields arrive as epoch seconds, while other
 * fields are parsed with the same pattern.
 */
package com.selvovo.connector.gurock.testrail.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Dates;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailDateConverter implements ToEntityValueConverter<String, Date>,
        ToModelValueConverter<Date, String> {

    private static final String TESTRAIL_DATE_PATTERN = "M/dd/yyyy";// NON-NLS;

    /**
     * A single static formatter is shared by both directions, so formatting and parsing always use
     * the same pattern.
     */
    public static final Dates TESTRAIL_DATE_FORMAT = Dates.newDatesBuilder()
            .withPatterns(TESTRAIL_DATE_PATTERN).create();

    @Override
    @Nullable
    public String toModelValue(Entity entity, Field<Date> field, Date value) {
        return TESTRAIL_DATE_FORMAT.format(value);
    }

    @Override
    @Nullable
    public Date toEntityValue(Entity entity, Field<Date> field, String value) {
        // For example, "1500000000" becomes 1500000000000 ms. A non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        if (ArtifactFields.CREATED.equals(field.getFieldTemplate())
                || ArtifactFields.MODIFIED.equals(field.getFieldTemplate())) {
            // Convert epochs in seconds to epochs in millis.
            return new Date(Long.parseLong(value) * 1000L);
        }

        return TESTRAIL_DATE_FORMAT.parse(value);

    }

}
