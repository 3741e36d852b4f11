/*
 * Builds long schema fields for Jama fields of type "integer", ignoring case. Four named count
 * fields become read-only and unbounded, while every other integer field is limited to the range
 * from 0 to Integer.MAX_VALUE.
 */
package com.selvovo.connector.jama.convert.fields;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.jama.model.JamaField;
import com.selvovo.connector.jama.schema.JamaFieldCreationContext;

import java.util.Set;

/**
 * Jama Field Converter for long fields.
 * 
 * 
 */
public class JamaLongFieldConverter extends JamaFieldsToFieldConverter {
    private static final String DATA_TYPE = "integer";

    /**
     * Names are matched exactly; these fields are forced read-only and skip the range bounds.
     */
    private static final Set<String> STANDARD_READ_ONLY_LONG_FIELDS = ImmutableSet.of("commentsCount",
            "connectedUsersUniqueCount", "upstreamRelationshipCount", "downstreamRelationshipCount");

    @Override
    protected boolean canConvert(JamaField field) {
        return DATA_TYPE.equalsIgnoreCase(field.getType());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(JamaField field, JamaFieldCreationContext context) {
        if (STANDARD_READ_ONLY_LONG_FIELDS.contains(field.getName())) {
            return Fields.newLongField().readOnly();

        }
        // The bounds keep values within the non-negative int range, 0 to 2147483647, so -1 and
        // 2147483648 both fall outside it.
        return Fields.newLongField().maxValue((long) Integer.MAX_VALUE).minValue(0L);
    }

}
