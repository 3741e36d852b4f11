package com.selvovo.connector.ptc.integrity.search;

import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;

/**
 * Supplies new PartialArtifactBuilder instances.
 */
interface IntegrityPartialArtifactBuilderProvider {

	/**
	 * Creates a new instance of a PartialArtifactBuilder
	 */
	PartialArtifactBuilder provideBuilder();

}
