/*
 * Configures operation concurrency for the connector by asking the framework to guard concurrent
 * access for the project field.
 */
package com.selvovo.connector.tricentis.tosca;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.concurrency.OperationConcurrencyConfiguration;

public class ToscaConcurrencyConfigurator extends Configurator<OperationConcurrencyConfiguration> {

	@Override
	public void configure(OperationConcurrencyConfiguration configurable) {
		configurable.guardConcurrentAccess(ArtifactFields.PROJECT);
	}

}
