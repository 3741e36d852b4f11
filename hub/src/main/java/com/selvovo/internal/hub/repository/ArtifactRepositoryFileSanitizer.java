/*
 * Replaces the contents of ArtifactRepositoryFile configuration entities with an empty stream by
 * returning a modified copy. Any other entity is returned as it was passed in.
 */
package com.selvovo.internal.hub.repository;

import com.selvovo.hub.configuration.ConfigurationEntitySanitizer;
import com.selvovo.hub.repository.ArtifactRepositoryFile;

import java.io.ByteArrayInputStream;

import org.springframework.stereotype.Component;

@Component
class ArtifactRepositoryFileSanitizer implements ConfigurationEntitySanitizer {

	@Override
	public Object sanitize(Object entity) {
		if (entity instanceof ArtifactRepositoryFile) {
			ArtifactRepositoryFile artifactRepositoryFile = ArtifactRepositoryFile.class.cast(entity);
			// Builds a new object through copy() with contents set to a zero-length in-memory
			// stream.
			return artifactRepositoryFile.copy().contents(new ByteArrayInputStream(new byte[] {})).create();
		}
		return entity;
	}
}
