/*
 * Migrates a project search definition by reading the project value through the legacy project
 * search field and writing it to the current Planview search project field.
 */
package com.selvovo.connector.planview.migration;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.connector.planview.search.PlanviewSearchFields;

public class PlanviewMigrateProjectSearchOperation extends MigrateEntityOperation<SearchDefinition> {

    @Override
    protected void migrate(SearchDefinition oldEntity, MutableEntity migratedEntity) {
        // No emptiness check is made, so whatever the old entity returns is set as is.
        migratedEntity.setAttribute(PlanviewSearchFields.PROJECT,
                oldEntity.getAttribute(PlanviewLegacyDefineProjectSearch.PROJECT));
    }
}
