/*
 * Migrates a search definition in two independent steps. It copies the legacy workspace into the
 * current workspace field when the old schema still has it. When the new schema has a container
 * field, it copies the legacy container value into that field.
 */
package com.selvovo.connector.tricentis.tosca.migration;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;
import com.selvovo.connector.tricentis.tosca.search.ToscaSearchByContainerDefinition;

public class ToscaMigrateSearchDefinitionOperation extends MigrateEntityOperation<SearchDefinition> {

	@Override
	protected void migrate(SearchDefinition oldEntity, MutableEntity migratedEntity) {
		if (oldEntity.getSchema().hasField(ToscaLegacyFieldTemplates.WORKSPACE)) {
			ValueWithLabel previousWorkspace = oldEntity.getAttribute(ToscaLegacyFieldTemplates.WORKSPACE);
			migratedEntity.setAttribute(ToscaFieldTemplates.WORKSPACE, previousWorkspace);
		}
		// Only the new schema is checked here. The container value is read from the old entity's
		// legacy field whether or not the old schema declares it.
		if (migratedEntity.getSchema().hasField(ToscaSearchByContainerDefinition.CONTAINER)) {
			migratedEntity.setAttribute(ToscaSearchByContainerDefinition.CONTAINER, oldEntity
					.getAttribute(ToscaLegacySearchByContainerDefinition.CONTAINER));
		}
	}

}
