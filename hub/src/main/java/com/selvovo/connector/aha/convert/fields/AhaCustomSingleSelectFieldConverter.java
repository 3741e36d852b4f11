/*
 * Single-value counterpart of the multi-select converter: both select types become a
 * labelled-value field tagged with the field's product-wide unique id. Only the editable type
 * calls acceptsNewValues, and the constant type is built without it.
 */
package com.selvovo.connector.aha.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.connector.aha.model.AhaCustomField;
import com.selvovo.connector.aha.schema.AhaFieldProperties;

public class AhaCustomSingleSelectFieldConverter implements AhaFieldConverter {
    private final String SINGLE_SELECT_UNEDITABLE_FIELD_ID = "CustomFieldDefinitions::SelectConstant";
    private final String SINGLE_SELECT_EDITABLE_FIELD_ID = "CustomFieldDefinitions::SelectEditable";

    @Override
    public boolean canConvert(AhaCustomField field) {
        return SINGLE_SELECT_UNEDITABLE_FIELD_ID.equals(field.getType())
                || SINGLE_SELECT_EDITABLE_FIELD_ID.equals(field.getType());
    }

    @Override
    public FieldBuilder<?, ?> createFieldBuilder(AhaCustomField field) {
        ValueWithLabelFieldBuilder builder = Fields.newValueWithLabelField();
        builder.property(AhaFieldProperties.CUSTOM_FIELD_PRODUCT_UNIQUE_ID, field.getIdUniqueWithinProduct());
        // The type is checked again because canConvert accepted two types; a constant select skips
        // this and the builder is returned unchanged.
        if (SINGLE_SELECT_EDITABLE_FIELD_ID.equals(field.getType())) {
            builder.acceptsNewValues();
        }
        return builder;
    }

}
