/*
 * Lists the containers in the target partition's containment, optionally limited by a parent
 * container field and direct parent, and keeps those whose summary equals the given container's
 * summary. Both summaries are normalized the same way before comparing: lowercased and/or stripped
 * of whitespace, as the artifact matching settings ask. The result is an immutable set.
 */
package com.selvovo.internal.services.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.containers.CollectionPartitionContainmentService;
import com.selvovo.hub.integration.route.ArtifactMatching;
import com.selvovo.services.integration.ContainerMatchingService;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultContainerMatchingService implements ContainerMatchingService {

	private final CollectionPartitionContainmentService collectionPartitionContainmentService;

	@Inject
	DefaultContainerMatchingService(CollectionPartitionContainmentService collectionPartitionContainmentService) {
		// A null containment service fails at construction.
		this.collectionPartitionContainmentService = Preconditions.checkNotNull(collectionPartitionContainmentService);
	}

	@Override
	public Set<ContainerLink> findMatchingContainersBySummary(ArtifactMatching artifactMatching,
			ContainerLink containerToMatch, CollectionPartition targetPartition,
			Field<ContainerLink> parentContainerField, Optional<ContainerLink> directParentContainer) {
		// The containment is derived from the target partition itself and passed back in for
		// listing.
		Containment containment = collectionPartitionContainmentService.getContainment(targetPartition);

		return collectionPartitionContainmentService
				.listContainers(targetPartition, containment, parentContainerField, directParentContainer)
				.stream()
				.filter(container -> containersMatch(artifactMatching, container, containerToMatch))
				.collect(ImmutableSet.toImmutableSet());
	}

	private boolean containersMatch(ArtifactMatching artifactMatching, ContainerLink first, ContainerLink second) {
		// Both sides get the same normalization, so the test is symmetric; with both flags set,
		// "My Folder" and "my  folder" both become "myfolder" and match.
		return getSummaryToMatchWith(artifactMatching, first).equals(getSummaryToMatchWith(artifactMatching, second));
	}

	private String getSummaryToMatchWith(ArtifactMatching artifactMatching, ContainerLink container) {
		String summary = container.getSummary();
		if (artifactMatching.isIgnoreCase()) {
			// Lowercasing uses the JVM default locale, so case folding follows that locale's
			// rules.
			summary = summary.toLowerCase(Locale.getDefault());
		}
		if (artifactMatching.isIgnoreWhiteSpace()) {
			// The \s class removes every whitespace character, not just spaces; "a b\tc" becomes
			// "abc".
			summary = summary.replaceAll("\\s", "");
		}
		return summary;
	}
}
