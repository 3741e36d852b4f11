/*
 * Supplies the artifact-link migration step, whose migrate override makes no change to the
 * migrated entity.
 */
package com.selvovo.connector.aha.migration;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.artifacts.types.ArtifactLink;

public class AhaMigrateArtifactLinkOperation extends MigrateEntityOperation<ArtifactLink> {
    @Override
    protected void migrate(ArtifactLink oldEntity, MutableEntity migratedEntity) {
        // no-op
    }

}
