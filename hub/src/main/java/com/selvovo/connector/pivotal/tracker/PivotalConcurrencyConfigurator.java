/*
 * Registers the project field template as the single key of the concurrency guard for this
 * connector's operations. This happens through the configurator hook that receives the operation
 * concurrency configuration.
 */
package com.selvovo.connector.pivotal.tracker;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.concurrency.OperationConcurrencyConfiguration;

public class PivotalConcurrencyConfigurator extends Configurator<OperationConcurrencyConfiguration> {

    @Override
    public void configure(OperationConcurrencyConfiguration configurable) {
        // concurrent access of artifacts in the same project is not allowed
        configurable.guardConcurrentAccess(new FieldTemplate[] { ArtifactFields.PROJECT });
    }

}
