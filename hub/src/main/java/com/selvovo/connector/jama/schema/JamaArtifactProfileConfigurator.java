package com.selvovo.connector.jama.schema;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfileConfiguration;

/**
 * Configures fields in our own field layout. For Jama artifacts, the two container link fields SET and COMPONENT are
 * combined into one field block.
 * 
 */
public class JamaArtifactProfileConfigurator extends Configurator<ArtifactFieldProfileConfiguration> {

	@Override
	public void configure(ArtifactFieldProfileConfiguration configurable) {
		// Both templates must be defined on the artifact schema for grouping to have an effect.
		configurable.groupTogether(JamaFieldTemplates.SET, JamaFieldTemplates.COMPONENT);
	}

}
