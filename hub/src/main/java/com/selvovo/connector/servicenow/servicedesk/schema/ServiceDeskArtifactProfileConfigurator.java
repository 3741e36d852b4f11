package com.selvovo.connector.servicenow.servicedesk.schema;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfileConfiguration;

/**
 * We specify here which fields are grouped together in the field profile.
 * 
 *
 */
public class ServiceDeskArtifactProfileConfigurator extends Configurator<ArtifactFieldProfileConfiguration> {
	@Override
	public void configure(ArtifactFieldProfileConfiguration configurable) {
		// The catalog item and its variables and variable sets are kept together in the same
		// profile group.
		configurable.groupTogether(ServiceDeskFieldTemplates.CATALOG_ITEM,
				ServiceDeskFieldTemplates.CATALOG_ITEM_VARIABLES, ServiceDeskFieldTemplates.CATALOG_ITEM_VARIABLE_SETS);
	}
}
