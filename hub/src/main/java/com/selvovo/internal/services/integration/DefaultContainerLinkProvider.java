/*
 * Finds the container link pointing at a given artifact within a partition's containment hierarchy
 * by walking the hierarchy with a visitor that records the first matching link. If the first walk
 * finds nothing and invalidating the partition's container-link cache reports true, the hierarchy
 * is walked once more. If there is still no match, a NotFoundException names the artifact,
 * formatted with its summary, and the partition's label.
 */
package com.selvovo.internal.services.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.HubCacheInvalidationService;
import com.selvovo.hub.collection.artifacts.containers.ContainmentHierarchyExplorer;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.formatter.ValueFormatterService;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.services.integration.ContainerLinkProvider;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultContainerLinkProvider implements ContainerLinkProvider {

	private final ContainmentHierarchyExplorer containmentHierarchyExplorer;
	private final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider;
	private final LabelProvider labelProvider;
	private final ValueFormatterService valueFormatterService;
	private final HubCacheInvalidationService hubCacheInvalidationService;

	/**
	 * Each call to visit replaces the previous result, so what getFoundContainer returns comes
	 * from the last visit made. visit returns false exactly when that call found a match.
	 */
	static final class FindArtifactInHierarchyVisitor implements ContainmentHierarchyExplorer.ContainmentHierarchyVisitor {
		private Optional<ContainerLink> foundContainer = Optional.empty();
		private final ArtifactHandle artifactToFind;

		FindArtifactInHierarchyVisitor(ArtifactHandle artifactToFind) {
			// A null handle fails at construction with NullPointerException rather than during the
			// walk.
			this.artifactToFind = Preconditions.checkNotNull(artifactToFind);
		}

		@Override
		public boolean visit(List<ContainerAttribute> containmentAttributes) {
			// Picks the first attribute, in list order, whose container link targets the artifact
			// being searched for.
			foundContainer = containmentAttributes
					.stream()
					.map(ContainerAttribute::getContainerLink)
					.filter(link -> artifactToFind.equals(link.getTarget()))
					.findFirst();
			return !foundContainer.isPresent();
		}

		Optional<ContainerLink> getFoundContainer() {
			return foundContainer;
		}
	}

	@Inject
	DefaultContainerLinkProvider(ContainmentHierarchyExplorer containmentHierarchyExplorer,
			ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider, LabelProvider labelProvider,
			ValueFormatterService valueFormatterService, HubCacheInvalidationService hubCacheInvalidationService) {
		this.containmentHierarchyExplorer = containmentHierarchyExplorer;
		this.artifactHandleWithSummaryProvider = artifactHandleWithSummaryProvider;
		this.labelProvider = labelProvider;
		this.valueFormatterService = valueFormatterService;
		this.hubCacheInvalidationService = hubCacheInvalidationService;
	}

	@Override
	public ContainerLink findContainerInHierarchy(ArtifactHandle handle, CollectionPartition partition) {
		// The same visitor serves both walks; a second walk overwrites whatever the first
		// recorded.
		FindArtifactInHierarchyVisitor visitor = new FindArtifactInHierarchyVisitor(handle);
		containmentHierarchyExplorer.explore(partition, ImmutableList.of(), visitor);
		// Short-circuiting means the cache is invalidated only when the first walk failed, and the
		// second walk happens only if invalidation returns true.
		if (!visitor.getFoundContainer().isPresent()
				&& hubCacheInvalidationService.invalidateContainerLinkCache(partition)) {
			containmentHierarchyExplorer.explore(partition, ImmutableList.of(), visitor);
		}
		// Throws NotFoundException when neither walk found a link targeting the artifact.
		return visitor.getFoundContainer().orElseThrow(() -> artifactIsNotAContainerException(handle, partition));
	}

	private NotFoundException artifactIsNotAContainerException(ArtifactHandle handle,
			CollectionPartition partition) {
		return new NotFoundException(
				MessageFormat.format(
						"Artifact \"{0}\" is not a container in the container hierarchy of partition \"{1}\"",
						formatHandle(handle), labelProvider.getLabel(partition)));
	}

	private String formatHandle(ArtifactHandle handle) {
		// The handle is enriched with its summary before formatting, so the message shows more
		// than a bare identifier.
		return valueFormatterService.format(artifactHandleWithSummaryProvider.getHandleWithSummary(handle));
	}

}
