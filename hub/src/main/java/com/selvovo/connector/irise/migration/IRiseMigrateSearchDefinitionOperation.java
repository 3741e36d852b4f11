/*
 * Migrates a legacy search definition by setting the type attribute of the migrated entity to the
 * requirement type. The old definition is never read, so each definition migrated here gets it.
 */
package com.selvovo.connector.irise.migration;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.connector.irise.schema.IRiseListTypeOptionsOperation;

public class IRiseMigrateSearchDefinitionOperation extends MigrateEntityOperation<SearchDefinition>  {

    @Override
    protected void migrate(SearchDefinition oldEntity, MutableEntity migratedEntity) {
        migratedEntity.setAttribute(ArtifactFields.TYPE, IRiseListTypeOptionsOperation.REQUIREMENT);
    }

}
