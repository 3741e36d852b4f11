package com.selvovo.artifacts.spi;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;

import javax.inject.Inject;

/**
 * Gives converters the options of a field of an entity of the repository.
 */
public class ArtifactOptionsProvider {

	private final ArtifactService artifactService;

	@Inject
	public ArtifactOptionsProvider(ArtifactService artifactService) {
		this.artifactService = artifactService;
	}

	public ArtifactOptions getOptions(Entity entity, Field<?> field) {
		// Each call makes a new ArtifactOptions, so the options are listed again for each one, and
		// only when first looked up.
		return new ArtifactOptions(() -> artifactService.listOptions(entity, field));
	}
}
