/*
 * Maps integer or long revision fields to the standard REVISION field outside creation. During
 * creation it returns no builder, so the field is left out.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

class HpNgaRevisionFieldConverter extends HpNgaAbstractLongFieldConverter {

    HpNgaRevisionFieldConverter() {

    }

    @Override
    boolean canConvert(HpNgaSchemaField schemaField) {
        // Both tests must pass, so a revision field that is not integer or long is left to other
        // converters.
        return isIntegerOrLong(schemaField) && isRevision(schemaField);
    }

    @Override
    @Nullable
    DefaultFieldBuilder<Revision> createFieldBuilder(ManagedFields managedFields, HpNgaSchemaField schemaField, boolean isCreation, List<String> entitiesWithNameField) {
        // Revision fields are left out on creation, so null is returned. Otherwise they map to the
        // standard REVISION field.
        return isCreation ? null : managedFields.newRevisionField().mapsTo(ArtifactFields.REVISION);
    }

}
