/*
 * Configuration service for ArtifactAndModelMapping entities keyed by String.
 */
package com.selvovo.hub.mapping;

import com.selvovo.hub.configuration.ConfigurationService;

public interface ArtifactAndModelMappingService extends ConfigurationService<String, ArtifactAndModelMapping> {
}
