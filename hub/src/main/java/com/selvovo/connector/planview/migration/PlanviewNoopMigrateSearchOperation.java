/*
 * Search migration step that makes no changes, for search definitions whose attributes need no
 * copying or defaulting.
 */
package com.selvovo.connector.planview.migration;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

public class PlanviewNoopMigrateSearchOperation extends MigrateEntityOperation<SearchDefinition> {

    @Override
    protected void migrate(SearchDefinition oldEntity, MutableEntity migratedEntity) {
        // do nothing
    }
}
