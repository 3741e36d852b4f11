/*
 * Finds the artifact handles associated with a source handle that lie in a given target
 * repository. It reads the associations from the injected storage service and returns a new list.
 */
package com.selvovo.internal.hub.association;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Predicates.not;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.association.ArtifactAssociation;
import com.selvovo.hub.association.ArtifactAssociationStorageService;
import com.selvovo.hub.association.AssociatedArtifactHandleProviderService;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultAssociatedArtifactHandleProviderService implements AssociatedArtifactHandleProviderService {
	private final ArtifactAssociationStorageService artifactAssociationStorageService;

	@Inject
	public DefaultAssociatedArtifactHandleProviderService(
			final ArtifactAssociationStorageService artifactAssociationStorageService) {
		// A missing storage service fails at construction, not on the first lookup.
		this.artifactAssociationStorageService = checkNotNull(artifactAssociationStorageService);
	}

	@Override
	public List<ArtifactHandle> provideAssociatedHandles(final ArtifactHandle sourceHandle,
			final ArtifactRepositoryHandle targetRepository) {
		// Associations whose associated handle is unmigrated are dropped before mapping. The
		// remaining handles are kept only if their repository handle equals the target. For
		// example, with three associations where one is unmigrated and one of the other two is in
		// the target, the result holds one handle. The list keeps retrieveAll's order and is empty
		// when nothing matches.
		return artifactAssociationStorageService.retrieveAll(sourceHandle).stream()
				.filter(not(ArtifactAssociation::isAssociatedHandleUnmigrated))
				.map(ArtifactAssociation::getAssociatedHandle)
				.filter(h -> h.getRepositoryHandle().equals(targetRepository)).collect(Collectors.toList());
	}
}
