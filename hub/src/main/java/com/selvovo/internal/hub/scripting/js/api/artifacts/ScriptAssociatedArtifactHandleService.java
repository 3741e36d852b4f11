/*
 * Maps a script relationship or container to the single artifact associated with it in the
 * context's target repository. When the context has no target artifact, input maps come back
 * unchanged. Otherwise the map is converted to a link, and AssociatedArtifactHandleProviderService
 * looks up its target handle, which must yield exactly one associated handle. The result goes back
 * through the same RelationshipConverter, and containers are rebuilt by
 * ScriptContainerLinkCreator.
 */
package com.selvovo.internal.hub.scripting.js.api.artifacts;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.association.AssociatedArtifactHandleProviderService;
import com.selvovo.hub.mapping.exceptions.AmbiguousLinksException;
import com.selvovo.hub.mapping.exceptions.UnresolvedLinksException;
import com.selvovo.hub.scripting.js.RelationshipConverter;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class ScriptAssociatedArtifactHandleService {

	private final RelationshipConverter relationshipConverter;
	private final ValueTransformationContext context;
	private final AssociatedArtifactHandleProviderService artifactLinkResolutionService;
	private final ScriptContainerLinkCreator containerCreator;

	ScriptAssociatedArtifactHandleService(AssociatedArtifactHandleProviderService artifactLinkResolutionService,
			ScriptContainerLinkCreator containerCreator,
			RelationshipConverter relationshipConverter, ValueTransformationContext context) {
		this.artifactLinkResolutionService = checkNotNull(artifactLinkResolutionService);
		this.relationshipConverter = checkNotNull(relationshipConverter);
		this.context = checkNotNull(context);
		this.containerCreator = checkNotNull(containerCreator);
	}

	@Nullable
	public Map<String, String> getAssociatedArtifactLink(Map<String, String> relationship) {
		// No lookup is done in this case, and the caller's map is returned even if the converter
		// could not read it.
		if (isToModel()) {
			return relationship;
		}
		Optional<ArtifactLink> link = relationshipConverter.toArtifactLink(relationship);
		// A map the converter cannot read yields null, which ScriptArtifactService serializes as
		// JSON null.
		if (!link.isPresent()) {
			return null;
		}
		return relationshipConverter.toRelationship(getAssociatedHandle(link.get()));
	}

	@Nullable
	public Map<String, String> getAssociatedContainerLink(Map<String, String> container) {
		if (isToModel()) {
			return container;
		}
		Optional<ContainerLink> link = relationshipConverter.toContainerLink(container);
		// A container link without a target handle also yields null rather than an exception.
		if (!link.isPresent() || link.get().getTarget() == null) {
			return null;
		}
		return relationshipConverter.toContainer(getAssociatedHandle(link.get()));
	}

	private boolean isToModel() {
		return !context.getTarget().flatMap(EntityContext::getArtifact).isPresent();
	}

	/**
	 * The container is resolved through its target artifact and rebuilt with an empty summary, so
	 * ScriptContainerLinkCreator reads the summary from the associated artifact and throws if
	 * there is none.
	 */
	private ContainerLink getAssociatedHandle(ContainerLink link) {
		ArtifactLink linkToResolve = ArtifactLink.create(checkNotNull(link.getTarget()));
		return containerCreator.createContainerLink(getAssociatedHandle(linkToResolve), Optional.empty());
	}

	private ArtifactLink getAssociatedHandle(ArtifactLink link) {
		List<ArtifactHandle> associatedLinks = artifactLinkResolutionService.provideAssociatedHandles(
				link.getTarget(), getRepository());
		// Zero handles raise UnresolvedLinksException and two or more raise
		// AmbiguousLinksException, so get(0) below only runs on a list of exactly one.
		checkAssociatedLinksForResolutionErrors(associatedLinks);

		return ArtifactLink.create(associatedLinks.get(0));
	}

	private void checkAssociatedLinksForResolutionErrors(List<ArtifactHandle> associatedLinks) {
		if (associatedLinks.isEmpty()) {
			throw new UnresolvedLinksException(createTargetFieldSet());
		}
		if (associatedLinks.size() > 1) {
			throw new AmbiguousLinksException(createTargetFieldSet());
		}
	}

	@SuppressWarnings("unchecked")
	private Set<Field<?>> createTargetFieldSet() {
		return ImmutableSet.of(context.getTarget().flatMap(EntityContext::getField).get());
	}

	private ArtifactRepositoryHandle getRepository() {
		// Target must be of type model that stores relationships. That entity will
		// have an ArtifactRepositoryHandle
		return context.getTarget().flatMap(EntityContext::getRepositoryHandle).get();
	}
}
