/*
 * Turns Jama fields of type multi or multi_lookup that carry a values string into multi-select
 * fields with labels, storing that string as the lookup type id property.
 */
package com.selvovo.connector.jama.convert.fields;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.connector.jama.JamaFieldPropertyKeys;
import com.selvovo.connector.jama.model.JamaField;
import com.selvovo.connector.jama.schema.JamaFieldCreationContext;
import com.selvovo.connector.jama.schema.JamaFields;

public class JamaMultiValueWithLabelFieldConverter extends JamaFieldsToFieldConverter {

    /**
     * Type matching ignores case, so "MULTI" also qualifies, while a field whose values string is
     * null is rejected.
     */
    @Override
    protected boolean canConvert(JamaField field) {
        // Both "multi" and "multi_lookup" map to a multi-select with labels.
        return ("multi".equalsIgnoreCase(field.getType()) || "multi_lookup".equalsIgnoreCase(field.getType()))
                && field.getValuesString() != null;
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(JamaField field, JamaFieldCreationContext context) {
        // checkNotNull throws NullPointerException if this runs for a field whose values string is
        // null, which canConvert would have rejected.
        ValueWithLabelCollectionFieldBuilder builder = Fields.newMultiValueWithLabelField().property(
                JamaFieldPropertyKeys.KEY_LOOKUP_TYPE_ID, Preconditions.checkNotNull(field.getValuesString()));
        // Options depend on the item type, so they are reloaded when the type changes.
        builder.dependsOn(JamaFields.TYPE);

        return builder;
    }
}
