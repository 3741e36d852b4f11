/*
 * Guards concurrent access on the repository location field, so operations against the same
 * repository location are coordinated rather than run freely in parallel.
 */
package com.selvovo.connector.git;

import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.concurrency.OperationConcurrencyConfiguration;

public class GitConcurrencyConfigurator extends Configurator<OperationConcurrencyConfiguration> {
	@Override
	public void configure(OperationConcurrencyConfiguration configurable) {
		configurable.guardConcurrentAccess(RepositoryFields.LOCATION);
	}
}
