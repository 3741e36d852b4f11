/*
 * Decides which Jama field types become plain string fields, and builds each one from the field's
 * name, its type and the creation context. canConvert accepts "string", "URL_STRING", "calculated"
 * and "rollup", ignoring case. createFieldBuilder takes exactly one branch, checked in a fixed
 * order, so a match on a standard read-only name wins over any type check. The context's optional
 * maximum length reaches only the builders derived from the shared fieldBuilder. The calculated,
 * rollup and setKey branches start fresh fields, so they don't get it.
 */
package com.selvovo.connector.jama.convert.fields;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.jama.model.JamaField;
import com.selvovo.connector.jama.schema.JamaFieldCreationContext;

import java.util.Optional;
import java.util.Set;

public class JamaStringFieldConverter extends JamaFieldsToFieldConverter {

    private static final String DATA_TYPE_STRING = "string";
    private static final String DATA_TYPE_CALCULATED = "calculated";
    private static final String DATA_TYPE_ROLLUP = "rollup";

    private static final String URL_STRING = "URL_STRING";
    /**
     * Matched exactly and case-sensitively against field.getName(); a match yields a read-only,
     * multi-line field.
     */
    private static final Set<String> STANDARD_READ_ONLY_FIELDS = ImmutableSet.of("globalId", "sequence",
            "relationshipStatus");

    @Override
    protected boolean canConvert(JamaField field) {
        return DATA_TYPE_STRING.equalsIgnoreCase(field.getType()) || URL_STRING.equalsIgnoreCase(field.getType())
                || DATA_TYPE_CALCULATED.equalsIgnoreCase(field.getType())
                || DATA_TYPE_ROLLUP.equalsIgnoreCase(field.getType());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(JamaField field, JamaFieldCreationContext context) {
        StringFieldBuilder fieldBuilder = Fields.newStringField();
        Optional<Integer> maxValue = context.getStringFieldMaxValue();
        if (maxValue.isPresent()) {
            fieldBuilder.maxLength(maxValue.get());
        }

        // The name check runs before the type checks, so a field named "sequence" of type "rollup"
        // takes this branch, keeps the context maximum length and maps to STRING_RANK.
        if (STANDARD_READ_ONLY_FIELDS.contains(field.getName())) {
            fieldBuilder.readOnly().withLineBreaks();
            if ("sequence".equals(field.getName())) {
                return fieldBuilder.mapsTo(ArtifactFields.STRING_RANK);
            } else {
                return fieldBuilder;
            }
        } else if (URL_STRING.equalsIgnoreCase(field.getType())) {
            return fieldBuilder;
        } else if (DATA_TYPE_ROLLUP.equalsIgnoreCase(field.getType())
                || DATA_TYPE_CALCULATED.equalsIgnoreCase(field.getType())) {
            return Fields.newStringField().withLineBreaks().readOnly();
        } else if ("setKey".equalsIgnoreCase(field.getName())) {
            if (context.isCreationSchema()) {
                return setKeyField();
            }
            return setKeyField().readOnly();
        } else {
            return fieldBuilder.withLineBreaks();
        }

    }

    private StringFieldBuilder setKeyField() {
        // Set keys are required, limited to 16 characters and may not contain punctuation
        return Fields.newStringField().required().illegalCharacters("!@#$%^&*() +-,.").maximumCharacterValue('z')
                .maxLength(16);
    }
}
