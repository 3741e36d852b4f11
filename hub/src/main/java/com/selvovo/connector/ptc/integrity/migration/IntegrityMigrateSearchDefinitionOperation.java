package com.selvovo.connector.ptc.integrity.migration;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

/**
 * Migration step for search definitions with an empty migrate body, so nothing is copied or
 * altered here.
 */
public class IntegrityMigrateSearchDefinitionOperation extends MigrateEntityOperation<SearchDefinition> {
    @Override
    protected void migrate(SearchDefinition oldEntity, MutableEntity migratedEntity) {
    }
}
