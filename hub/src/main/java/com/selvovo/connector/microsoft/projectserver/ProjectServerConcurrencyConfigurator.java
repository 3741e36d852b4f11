/*
 * Makes ArtifactFields.PROJECT the key on which the framework guards concurrent operation access.
 * ProjectServerConnector lists this class among its configurators.
 */
package com.selvovo.connector.microsoft.projectserver;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.concurrency.OperationConcurrencyConfiguration;

public class ProjectServerConcurrencyConfigurator extends Configurator<OperationConcurrencyConfiguration> {

	@Override
	public void configure(OperationConcurrencyConfiguration configurable) {
		// Guard concurrent access per project.
		configurable.guardConcurrentAccess(ArtifactFields.PROJECT);
	}

}
