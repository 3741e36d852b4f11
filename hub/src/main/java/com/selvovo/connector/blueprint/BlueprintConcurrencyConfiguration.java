/*
 * Sets up operation concurrency so that access is guarded per artifact, keyed on its project
 * together with its Blueprint id.
 */
package com.selvovo.connector.blueprint;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.concurrency.OperationConcurrencyConfiguration;
import com.selvovo.connector.blueprint.schema.BlueprintFieldTemplates;

public class BlueprintConcurrencyConfiguration extends Configurator<OperationConcurrencyConfiguration> {

	@Override
	public void configure(OperationConcurrencyConfiguration configurable) {
		// The project and id pair is also what the URL builder uses to address a single artifact.
		configurable.guardConcurrentAccess(new FieldTemplate[] { ArtifactFields.PROJECT, BlueprintFieldTemplates.ID });
	}
}
