/*
 * Configures the artifact field profile so that the parent artifact, absolute position,
 * predecessor and successor fields are placed in one group.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfileConfiguration;

public class CodeBeamerArtifactProfileConfigurator extends Configurator<ArtifactFieldProfileConfiguration> {

	@Override
	public void configure(ArtifactFieldProfileConfiguration configurable) {
		configurable.groupTogether(ArtifactFields.PARENT_ARTIFACT,
			CodeBeamerFieldTemplates.ABSOLUTE_POSITION, CodeBeamerFieldTemplates.PREDECESSOR,
			CodeBeamerFieldTemplates.SUCCESSOR);
	}
}
