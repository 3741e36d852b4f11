/*
 * Configures the artifact field profile for Blueprint by placing the incoming and outgoing manual
 * trace fields in one group, so they appear together.
 */
package com.selvovo.connector.blueprint.schema;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfileConfiguration;

public class BlueprintArtifactProfileConfigurator extends Configurator<ArtifactFieldProfileConfiguration> {

    @Override
    public void configure(ArtifactFieldProfileConfiguration configurable) {
        // group traces together
        configurable.groupTogether(BlueprintFieldTemplates.MANUAL_TRACES_FROM, BlueprintFieldTemplates.MANUAL_TRACES_TO);
    }
}
