/*
 * Maps the text custom-field type to a plain string field with no constraints added here; label
 * and identity are set later by AhaCustomFieldConverterUtility.convert.
 */
package com.selvovo.connector.aha.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.aha.model.AhaCustomField;

public class AhaCustomStringFieldConverter implements AhaFieldConverter {
    private final String STRING_FIELD_ID = "CustomFieldDefinitions::TextField";

    @Override
    public boolean canConvert(AhaCustomField field) {
        return STRING_FIELD_ID.equals(field.getType());
    }

    @Override
    public FieldBuilder<?, ?> createFieldBuilder(AhaCustomField field) {
        return Fields.newStringField();
    }
}
