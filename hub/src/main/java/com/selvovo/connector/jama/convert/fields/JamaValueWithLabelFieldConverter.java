/*
 * Turns Jama "lookup" fields that carry a values string into value-with-label fields. The values
 * string is stored as the lookup type id property, and the field is marked as depending on the
 * item type field. "priority" is mapped to the standard priority field, and "status" is mapped to
 * the standard status field and marked volatile. Any other name gets no mapping.
 */
package com.selvovo.connector.jama.convert.fields;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.JamaFieldPropertyKeys;
import com.selvovo.connector.jama.model.JamaField;
import com.selvovo.connector.jama.schema.JamaFieldCreationContext;
import com.selvovo.connector.jama.schema.JamaFields;

public class JamaValueWithLabelFieldConverter extends JamaFieldsToFieldConverter {

    public static final String PRIORITY_FIELD = "priority";
    public static final String STATUS_FIELD = "status";

    @Override
    protected boolean canConvert(JamaField field) {
        // Refusing lookups without a values string is what the checkNotNull in createFieldBuilder
        // relies on.
        if (field.getValuesString() == null) {
            return false;
        }
        return "lookup".equalsIgnoreCase(field.getType());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(JamaField field, JamaFieldCreationContext context) {
        FieldBuilder<ValueWithLabel, ?> builder = Fields.newValueWithLabelField()
                .property(JamaFieldPropertyKeys.KEY_LOOKUP_TYPE_ID, Preconditions.checkNotNull(field.getValuesString()))
                .dependsOn(JamaFields.TYPE);

        String fieldName = field.getName();
        if (PRIORITY_FIELD.equals(fieldName)) {
            builder.mapsTo(ArtifactFields.PRIORITY);
        } else if (STATUS_FIELD.equals(fieldName)) {
            builder.mapsTo(ArtifactFields.STATUS).volatility(Volatility.VOLATILE);
        }
        return builder;
    }
}
