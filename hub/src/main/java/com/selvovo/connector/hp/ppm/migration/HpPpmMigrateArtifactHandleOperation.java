/*
 * Migrates an artifact handle by filling in a type when the old handle's schema lacks one.
 */
package com.selvovo.connector.hp.ppm.migration;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

public class HpPpmMigrateArtifactHandleOperation extends MigrateEntityOperation<ArtifactHandle> {

    @Override
    protected void migrate(ArtifactHandle oldEntity, MutableEntity migratedEntity) {
        // Handles whose schema already has the connector type field are left as they are; all
        // others get the task type set on the common type attribute.
        if (oldEntity.getSchema().hasField(HpPpmFields.TYPE)) {
            return;
        }
        migratedEntity.setAttribute(ArtifactFields.TYPE, HpPpmTypeOptionsOperation.TASK_TYPE);
    }

}
