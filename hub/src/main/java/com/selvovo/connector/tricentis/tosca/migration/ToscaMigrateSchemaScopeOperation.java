/*
 * Carries the workspace value from the legacy workspace field of an old schema scope into the
 * current workspace field. Scopes whose schema lacks the legacy field are left as they are.
 */
package com.selvovo.connector.tricentis.tosca.migration;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;

public class ToscaMigrateSchemaScopeOperation extends MigrateEntityOperation<ArtifactSchemaScope> {

	@Override
	protected void migrate(ArtifactSchemaScope oldEntity, MutableEntity migratedEntity) {
		// The hasField check keeps getAttribute from being called on a schema that no longer
		// defines the legacy field.
		if (oldEntity.getSchema().hasField(ToscaLegacyFieldTemplates.WORKSPACE)) {
			ValueWithLabel previousWorkspace = oldEntity.getAttribute(ToscaLegacyFieldTemplates.WORKSPACE);
			migratedEntity.setAttribute(ToscaFieldTemplates.WORKSPACE, previousWorkspace);
		}

	}
}
