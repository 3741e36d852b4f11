/*
 * Turns the date custom-field type into a date field whose allowed range is bounded by the
 * connector-wide AhaFieldBuilders limits.
 */
package com.selvovo.connector.aha.convert.fields;

import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.aha.model.AhaCustomField;
import com.selvovo.connector.aha.schema.AhaFieldBuilders;

public class AhaCustomDateFieldConverter implements AhaFieldConverter {
    private static final String DATE_FIELD_ID = "CustomFieldDefinitions::DateField";

    @Override
    public boolean canConvert(AhaCustomField field) {
        return DATE_FIELD_ID.equals(field.getType());
    }

    @Override
    public FieldBuilder<?, ?> createFieldBuilder(AhaCustomField field) {

        DateFieldBuilder builder = Fields.newDateField();
        // Both bounds come from shared constants, so every converted date field gets the same
        // range; the field argument is not consulted.
        builder.minValue(AhaFieldBuilders.MIN_DATE);
        builder.maxValue(AhaFieldBuilders.MAX_DATE);
        return builder;
    }

}
