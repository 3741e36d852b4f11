/*
 * Migrates Tosca artifact handles from the legacy schema to the current one. The workspace is
 * copied unchanged, but only when the old schema has that field. The unique id is copied only when
 * it is present.
 */
package com.selvovo.connector.tricentis.tosca.migration;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;

public class ToscaMigrateArtifactHandleOperation extends MigrateEntityOperation<ArtifactHandle> {

	@Override
	protected void migrate(ArtifactHandle oldEntity, MutableEntity migratedEntity) {
		if (oldEntity.getSchema().hasField(ToscaLegacyFieldTemplates.WORKSPACE)) {
			ValueWithLabel previousWorkspace = oldEntity
					.getAttribute(ToscaLegacyFieldTemplates.WORKSPACE);
			migratedEntity.setAttribute(ToscaFieldTemplates.WORKSPACE, previousWorkspace);
		}
		// The legacy Long id becomes its decimal string, so 42 becomes "42". An empty id leaves
		// the new attribute unset.
		if (!oldEntity.isAttributeEmpty(ToscaLegacyFieldTemplates.UNIQUE_ID)) {
			migratedEntity.setAttribute(ToscaFieldTemplates.UNIQUE_ID,
					String.valueOf(oldEntity.getAttribute(ToscaLegacyFieldTemplates.UNIQUE_ID)));
		}
	}

}
