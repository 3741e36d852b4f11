/*
 * Upgrades a stored repository entity so its schema carries the use-specific-card-type attribute,
 * defaulting it to true when it is absent.
 */
package com.selvovo.connector.leankit.migration;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.connector.leankit.LeanKitRepositorySchema;

public class LeanKitMigrateRepositorySchemaOperation extends MigrateEntityOperation<ArtifactRepository> {

    @Override
    protected void migrate(ArtifactRepository oldEntity, MutableEntity migratedEntity) {
        // Checked on the old entity's schema: if the field already exists, its stored value is
        // kept and nothing is written, so running the migration again changes nothing.
        if (oldEntity.getSchema().hasField(LeanKitRepositorySchema.USE_SPECIFIC_CARD_TYPE)) {
            // already migrated
            return;
        }

        migratedEntity.setAttribute(LeanKitRepositorySchema.USE_SPECIFIC_CARD_TYPE, true);
    }

}
