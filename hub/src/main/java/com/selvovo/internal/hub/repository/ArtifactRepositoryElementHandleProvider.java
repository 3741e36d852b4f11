/*
 * Spring component that supplies handle ids for ArtifactRepository elements under the type name
 * ArtifactRepository. The id is whatever the repository's toHandle returns.
 */
package com.selvovo.internal.hub.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.context.ElementHandleProvider;

import org.springframework.stereotype.Component;

@Component
class ArtifactRepositoryElementHandleProvider extends
		ElementHandleProvider<ArtifactRepository, ArtifactRepositoryHandle> {

	ArtifactRepositoryElementHandleProvider() {
		super("ArtifactRepository", ArtifactRepository.class, ArtifactRepositoryHandle.class);
	}

	@Override
	protected ArtifactRepositoryHandle getId(ArtifactRepository element) {
		return element.toHandle();
	}
}
