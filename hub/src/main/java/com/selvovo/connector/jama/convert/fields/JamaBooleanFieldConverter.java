/*
 * Builds boolean schema fields for Jama fields typed "boolean", ignoring case. The identity, label
 * and Jama read-only flag are applied afterwards by the base class's createField.
 */
package com.selvovo.connector.jama.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.jama.model.JamaField;
import com.selvovo.connector.jama.schema.JamaFieldCreationContext;

import java.util.Collections;
import java.util.Set;

/**
 * Jama Field Converter for boolean fields.
 */
public class JamaBooleanFieldConverter extends JamaFieldsToFieldConverter {
    private static final String DATA_TYPE = "boolean";

    /**
     * Names listed here become read-only whatever the Jama field's own read-only flag says. The
     * match is exact and case-sensitive, so "Locked" does not count.
     */
    private static final Set<String> STANDARD_READ_ONLY_BOOL_FIELDS = Collections.singleton("locked");

    @Override
    protected boolean canConvert(JamaField field) {
        return DATA_TYPE.equalsIgnoreCase(field.getType());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(JamaField field, JamaFieldCreationContext context) {
        FieldBuilder<?, ?> booleanFieldBuilder = Fields.newBooleanField();
        if (STANDARD_READ_ONLY_BOOL_FIELDS.contains(field.getName())) {
            booleanFieldBuilder = booleanFieldBuilder.readOnly();
        }
        return booleanFieldBuilder;
    }

}
