/*
 * Builds person-handle schema fields for Jama fields of type "User", ignoring case. createdBy,
 * modifiedBy and lockedBy are forced read-only. createdBy, assignedTo and modifiedBy are also
 * mapped to the standard creator, assignee and modified-by artifact fields.
 */
package com.selvovo.connector.jama.convert.fields;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.jama.model.JamaField;
import com.selvovo.connector.jama.schema.JamaFieldCreationContext;

import java.util.Set;

/**
 * Jama Field Converter for "person" fields (created-by. etc.)
 * 
 * 
 */
public class JamaPersonFieldConverter extends JamaFieldsToFieldConverter {

    private static final String FIELD_ASSIGNEE = "assignedTo";

    private static final String FIELD_CREATED_BY = "createdBy";
    private static final String FIELD_MODIFIED_BY = "modifiedBy";

    private static final Set<String> READ_ONLY_PERSON_FIELDS = ImmutableSet.of(FIELD_CREATED_BY, FIELD_MODIFIED_BY,
            "lockedBy");

    @Override
    protected boolean canConvert(JamaField field) {
        return "User".equalsIgnoreCase(field.getType());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(JamaField field, JamaFieldCreationContext context) {
        FieldBuilder<PersonHandle, ?> fieldBuilder = Fields.newPersonHandleField();

        // This read-only setting is added on top of the base class's own check of the Jama
        // read-only flag, so assignedTo stays editable unless Jama marks it read-only.
        if (READ_ONLY_PERSON_FIELDS.contains(field.getName())) {
            fieldBuilder.readOnly();
        }

        // Names are compared exactly. lockedBy gets no mapping, and any other user field stays
        // unmapped.
        if (FIELD_CREATED_BY.equals(field.getName())) {
            fieldBuilder.mapsTo(ArtifactFields.CREATOR);
        } else if (FIELD_ASSIGNEE.equals(field.getName())) {
            fieldBuilder.mapsTo(ArtifactFields.ASSIGNEE);
        } else if (FIELD_MODIFIED_BY.equals(field.getName())) {
            fieldBuilder.mapsTo(ArtifactFields.MODIFIED_BY);
        }
        return fieldBuilder;
    }
}
