/*
 * Maps both multi-select custom-field types to a multi-value field of labelled values, tagged with
 * the field's product-wide unique id as a property. The two types differ only in whether
 * acceptsNewValues is called.
 */
package com.selvovo.connector.aha.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.connector.aha.model.AhaCustomField;
import com.selvovo.connector.aha.schema.AhaFieldProperties;

public class AhaCustomMultiSelectFieldConverter implements AhaFieldConverter {
    private final String MULTI_SELECT_UNEDITABLE_FIELD_ID = "CustomFieldDefinitions::SelectMultipleConstant";
    private final String MULTI_SELECT_EDITABLE_FIELD_ID = "CustomFieldDefinitions::SelectMultipleEditable";

    @Override
    public boolean canConvert(AhaCustomField field) {
        // These are exact, case-sensitive matches, and a null type matches neither, so the method
        // returns false.
        return MULTI_SELECT_UNEDITABLE_FIELD_ID.equals(field.getType())
                || MULTI_SELECT_EDITABLE_FIELD_ID.equals(field.getType());
    }

    @Override
    public FieldBuilder<?, ?> createFieldBuilder(AhaCustomField field) {
        ValueWithLabelCollectionFieldBuilder builder = Fields.newMultiValueWithLabelField();
        // Set for both types, and it uses the product-wide id rather than the per-type id that the
        // identity is built from.
        builder.property(AhaFieldProperties.CUSTOM_FIELD_PRODUCT_UNIQUE_ID, field.getIdUniqueWithinProduct());
        // Only the editable variant accepts new values; the constant variant does not.
        if (MULTI_SELECT_EDITABLE_FIELD_ID.equals(field.getType())) {
            builder.acceptsNewValues();
        }
        return builder;
    }

}
