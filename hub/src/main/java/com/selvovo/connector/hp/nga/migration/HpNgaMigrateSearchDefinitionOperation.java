/*
 * Migrates a search definition by taking the ID of its old PROJECT value and storing, in the
 * migrated entity's WORKSPACE field, the option that the options provider returns for that ID.
 */
package com.selvovo.connector.hp.nga.migration;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;

import javax.inject.Inject;

public class HpNgaMigrateSearchDefinitionOperation extends MigrateEntityOperation<SearchDefinition> {

	@Inject
	private ArtifactOptionsProvider optionsProvider;

	@Override
	protected void migrate(SearchDefinition oldEntity, MutableEntity migratedEntity) {
		ArtifactOptions options = optionsProvider.getOptions(migratedEntity, HpNgaFields.WORKSPACE);
		// Only the old value's ID is carried over; the stored value is the option object returned
		// by getOrCreateById.
		ValueWithLabel workspace = options.getOrCreateById(oldEntity.<ValueWithLabel> getAttributeChecked(ArtifactFields.PROJECT).getId());
		migratedEntity.setAttribute(HpNgaFields.WORKSPACE, workspace);
	}
}
