/*
 * Maps the users-record custom-field type to a multi-value person handle field, so one custom
 * field can hold several people; the field argument is used only for the type check.
 */
package com.selvovo.connector.aha.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.aha.model.AhaCustomField;

public class AhaCustomPersonFieldConverter implements AhaFieldConverter {
    private final String PERSON_FIELD_ID = "CustomFieldDefinitions::Records::UsersField";

    @Override
    public boolean canConvert(AhaCustomField field) {
        return PERSON_FIELD_ID.equals(field.getType());
    }

    @Override
    public FieldBuilder<?, ?> createFieldBuilder(AhaCustomField field) {
        return Fields.newMultiPersonHandleField();
    }
}
