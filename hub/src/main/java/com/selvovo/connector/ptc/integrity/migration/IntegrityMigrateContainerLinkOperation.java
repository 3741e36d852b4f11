package com.selvovo.connector.ptc.integrity.migration;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.artifacts.types.ContainerLink;

/**
 * Migration step for container links whose migrate body is empty, so the migrated entity is left
 * untouched by it.
 */
public class IntegrityMigrateContainerLinkOperation extends MigrateEntityOperation<ContainerLink> {
    @Override
    protected void migrate(ContainerLink oldEntity, MutableEntity migratedEntity) {
    }
}
