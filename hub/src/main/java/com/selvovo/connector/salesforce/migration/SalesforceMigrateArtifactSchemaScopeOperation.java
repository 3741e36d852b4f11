/*
 * Schema-scope migration for this connector whose migrate hook is empty, so it writes nothing to
 * the migrated entity.
 */
package com.selvovo.connector.salesforce.migration;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

public class SalesforceMigrateArtifactSchemaScopeOperation extends MigrateEntityOperation<ArtifactSchemaScope> {

	@Override
	protected void migrate(ArtifactSchemaScope oldEntity, MutableEntity migratedEntity) {
	}

}
