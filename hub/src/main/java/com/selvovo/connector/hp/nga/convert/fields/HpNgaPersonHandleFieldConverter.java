/*
 * Converts single-value references to workspace users into person handle fields. It maps author
 * and owner onto the standard creator and assignee fields.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

class HpNgaPersonHandleFieldConverter extends HpNgaAbstractReferenceFieldConverter {

    @Override
    boolean canConvert(HpNgaSchemaField schemaField) {
        // The single-target check means a reference with any other target fails here. Multi-value
        // user references are rejected too.
        return isReference(schemaField)
                && "workspace_user".equals(getSingleFieldTargetType(schemaField))
                && !schemaField.isMultiValue();
    }

    @Override
    @Nullable
    DefaultFieldBuilder<PersonHandle> createFieldBuilder(ManagedFields managedFields, HpNgaSchemaField schemaField, boolean isCreation, List<String> entitiesWithNameField) {
        DefaultFieldBuilder<PersonHandle> builder = managedFields.newPersonHandleField();
        // Fields with other names get no mapping and stay connector-specific person fields.
        switch (schemaField.getName()) {
        case "author":
            builder.mapsTo(ArtifactFields.CREATOR);
            break;
        case "owner":
            builder.mapsTo(ArtifactFields.ASSIGNEE);
            break;
        }
        return builder;
    }
}
