package com.selvovo.artifacts.spi.state;

/**
 * Gives operations the state of the artifact schema scope of their call, retrieving it on first use.
 */
public interface ArtifactSchemaScopeStateProvider {

	/**
	 * Operations read the scope state through this rather than retrieving it themselves.
	 */
	ArtifactSchemaScopeState get();
}
