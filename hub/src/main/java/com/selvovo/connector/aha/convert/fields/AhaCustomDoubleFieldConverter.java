/*
 * Converts the number custom-field type into a plain double field; createFieldBuilder ignores its
 * argument, so label and identity are left for the caller to set.
 */
package com.selvovo.connector.aha.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.aha.model.AhaCustomField;

public class AhaCustomDoubleFieldConverter implements AhaFieldConverter {
    private final String DOUBLE_FIELD_ID = "CustomFieldDefinitions::NumberField";

    @Override
    public boolean canConvert(AhaCustomField field) {
        return DOUBLE_FIELD_ID.equals(field.getType());
    }

    @Override
    public FieldBuilder<?, ?> createFieldBuilder(AhaCustomField field) {
        return Fields.newDoubleField();
    }
}
