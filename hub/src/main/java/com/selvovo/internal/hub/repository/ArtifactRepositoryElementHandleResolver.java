/*
 * Turns an element handle back into an ArtifactRepository. It casts the handle's id to
 * ArtifactRepositoryHandle and looks that handle up in the injected registry.
 */
package com.selvovo.internal.hub.repository;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolver;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Resolve an {@link ArtifactRepositoryHandle} as an {@link ArtifactRepository}.
 */
@Component
class ArtifactRepositoryElementHandleResolver extends ElementHandleResolver<ArtifactRepository> {

	private final ArtifactRepositoryRegistry repositoryRegistry;

	@Inject
	ArtifactRepositoryElementHandleResolver(ArtifactRepositoryRegistry repositoryRegistry) {
		super(ArtifactRepository.class);
		// The registry is required; a null registry makes construction throw NullPointerException.
		this.repositoryRegistry = Preconditions.checkNotNull(repositoryRegistry);
	}

	@Override
	public ArtifactRepository resolve(ElementHandle handle) {
		Preconditions.checkNotNull(handle);
		// Class.cast throws ClassCastException when the id is not an ArtifactRepositoryHandle, for
		// example an id from a handle built for another element type.
		ArtifactRepositoryHandle repositoryHandle = ArtifactRepositoryHandle.class.cast(handle.getId());
		return repositoryRegistry.retrieve(repositoryHandle);
	}

}
