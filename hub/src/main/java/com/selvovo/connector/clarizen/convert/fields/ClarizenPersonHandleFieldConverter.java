/*
 * Maps a Clarizen reference field that points only at the User entity to a person-handle field,
 * and ties the LastUpdatedBy and CreatedBy fields to the shared modified-by and creator fields.
 * canConvert must accept the field before createFieldBuilder is called, and the builder step then
 * applies the name-based mapping.
 */
package com.selvovo.connector.clarizen.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.model.ClarizenField;

public class ClarizenPersonHandleFieldConverter extends ClarizenFieldConverter<PersonHandle> {

    @Override
    public boolean canConvert(ClarizenField clarizenField, ValueWithLabel type) {
        // The type is compared with case here while the presentation type ignores case, so a type
        // of "entity" is rejected.
        return "Entity".equals(clarizenField.getType())
                && "ReferenceToObject".equalsIgnoreCase(clarizenField.getPresentationType())
                && hasSingleReferencedEntityUser(clarizenField);
    }

    private boolean hasSingleReferencedEntityUser(ClarizenField clarizenField) {
        // A field that may reference User and another entity is refused; only a one-entry list
        // naming User, in any case, passes.
        return clarizenField.getReferencedEntities().size() == 1
                && clarizenField.getReferencedEntities().get(0).equalsIgnoreCase("User");
    }

    @Override
    public FieldBuilder<PersonHandle, ?> createFieldBuilder(ClarizenField clarizenField, ValueWithLabel type) {
        DefaultFieldBuilder<PersonHandle> builder = Fields.newPersonHandleField();
        applyFieldTemplate(clarizenField, builder);
        return builder;
    }

    /**
     * Names other than these two leave the field unmapped; the match ignores case, so "createdby"
     * also maps to the creator field.
     */
    private void applyFieldTemplate(ClarizenField clarizenField, DefaultFieldBuilder<PersonHandle> builder) {
        if (hasFieldName(clarizenField, "LastUpdatedBy")) {
            builder.mapsTo(ArtifactFields.MODIFIED_BY);
        } else if (hasFieldName(clarizenField, "CreatedBy")) {
            builder.mapsTo(ArtifactFields.CREATOR);
        }
    }

    private boolean hasFieldName(ClarizenField clarizenField, String fieldName) {
        return clarizenField.getName().equalsIgnoreCase(fieldName);
    }
}
