/*
 * Maps the scorecard custom-field type to a long field; unlike the other converters here, it marks
 * the builder read-only before returning it.
 */
package com.selvovo.connector.aha.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.aha.model.AhaCustomField;

public class AhaCustomLongFieldConverter implements AhaFieldConverter {
    private final String LONG_FIELD_ID = "CustomFieldDefinitions::ScorecardField";

    @Override
    public boolean canConvert(AhaCustomField field) {
        return LONG_FIELD_ID.equals(field.getType());
    }

    @Override
    public FieldBuilder<?, ?> createFieldBuilder(AhaCustomField field) {
        return Fields.newLongField().readOnly();
    }
}
