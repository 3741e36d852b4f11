/*
 * Migrates a search definition by setting the type attribute of the migrated entity to the bug
 * type constant. The old entity is passed in but never read, so every definition migrates to the
 * same type whatever it held before.
 */
package com.selvovo.connector.mozilla.bugzilla.migration;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.connector.mozilla.bugzilla.options.BugzillaListTypesOperation;

public class BugzillaMigrateProductSearchDefinitionOperation extends MigrateEntityOperation<SearchDefinition> {

    @Override
    protected void migrate(SearchDefinition oldEntity, MutableEntity migratedEntity) {

        migratedEntity.setAttribute(ArtifactFields.TYPE, BugzillaListTypesOperation.BUG);

    }

}
