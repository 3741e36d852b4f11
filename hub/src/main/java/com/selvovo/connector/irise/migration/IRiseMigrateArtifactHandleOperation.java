/*
 * Migrates a legacy artifact handle by setting the type attribute of the migrated entity to the
 * requirement type. The old entity is never read, so every handle migrated here gets that type.
 */
package com.selvovo.connector.irise.migration;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.connector.irise.schema.IRiseListTypeOptionsOperation;

public class IRiseMigrateArtifactHandleOperation extends MigrateEntityOperation<ArtifactHandle> {

    @Override
    protected void migrate(ArtifactHandle oldEntity, MutableEntity migratedEntity) {
        migratedEntity.setAttribute(ArtifactFields.TYPE, IRiseListTypeOptionsOperation.REQUIREMENT);
    }

}
