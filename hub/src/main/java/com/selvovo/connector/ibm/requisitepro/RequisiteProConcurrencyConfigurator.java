/*
 * Registers the project field template with guardConcurrentAccess, so the framework guards
 * concurrent access to connector operations by the configured RequisitePro project.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.concurrency.OperationConcurrencyConfiguration;

public class RequisiteProConcurrencyConfigurator extends Configurator<OperationConcurrencyConfiguration> {

	@Override
	public void configure(OperationConcurrencyConfiguration configurable) {
		configurable.guardConcurrentAccess(new FieldTemplate[] { RequisiteProFieldTemplates.PROJECT });
	}

}
