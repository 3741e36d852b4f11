/*
 * Handle provider for bare ArtifactRepositoryHandle values, where the value is its own id.
 * createHandle builds an ElementHandle whose element class is ArtifactRepository instead of the
 * handle type, with an ArtifactRepositoryHandle id. ArtifactRepositoryElementHandleResolver casts
 * exactly that kind of id.
 */
package com.selvovo.internal.hub.repository;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleProvider;

import org.springframework.stereotype.Component;

@Component
class ArtifactRepositoryHandleElementHandleProvider extends
ElementHandleProvider<ArtifactRepositoryHandle, ArtifactRepositoryHandle> {

	ArtifactRepositoryHandleElementHandleProvider() {
		super("ArtifactRepositoryHandle", ArtifactRepositoryHandle.class, ArtifactRepositoryHandle.class);
	}

	@Override
	public ElementHandle createHandle(ArtifactRepositoryHandle element) {
		// A null element throws NullPointerException with this message.
		Preconditions.checkNotNull(element, "Must provide an element");
		// The type name still comes from the constructor (ArtifactRepositoryHandle), while the
		// element class is set to ArtifactRepository.
		return ElementHandle.builder()
				.typeName(getTypeName())
				.elementClass(ArtifactRepository.class)
				.id(ArtifactRepositoryHandle.class, getId(element))
				.create();
	}

	public Class<?> getHandleElementClass() {
		return ArtifactRepository.class;
	}

	@Override
	protected ArtifactRepositoryHandle getId(ArtifactRepositoryHandle element) {
		return element;
	}
}
