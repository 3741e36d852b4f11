/*
 * Climbs container links from an entity until it reaches an artifact carrying a container tag, and
 * returns that artifact with the link that reached it. Only container link fields with a target
 * attribute value constraint are followed. Each hop reads the same field from the current artifact
 * and fetches the link target through the caller's caching provider, so shared ancestors are
 * fetched once per provider.
 */
package com.selvovo.hub.collection.artifacts;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.ContainerLinkFieldConstraints;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.artifact.ContainmentPredicates;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ContainerHierarchyArtifactRetriever {

	private final ContainmentPredicates containmentPredicates;

	/**
	 * Both members are required; the constructor throws NullPointerException for either null.
	 */
	public static class ArtifactContainerLinkPair {
		private final Artifact artifact;
		private final ContainerLink containerLink;

		ArtifactContainerLinkPair(Artifact artifact, ContainerLink containerLink) {
			this.artifact = Preconditions.checkNotNull(artifact);
			this.containerLink = Preconditions.checkNotNull(containerLink);
		}

		public Artifact getArtifact() {
			return artifact;
		}

		public ContainerLink getContainerLink() {
			return containerLink;
		}
	}

	@Inject
	public ContainerHierarchyArtifactRetriever(ContainmentPredicates containmentPredicates) {
		this.containmentPredicates = containmentPredicates;
	}

	public Optional<ArtifactContainerLinkPair> getContainerArtifact(Entity entity, Field<ContainerLink> containerLinkField,
			CachingArtifactProviderForContainerHierarchyRetrieval artifactProvider) {
		if (!isArtifactBackedContainerLink(containerLinkField)) {
			// nothing to retrieve when a field has no associated container
			// artifact.
			return Optional.empty();
		}

		// Unpack the ContainerLink for the argument entity.
		Optional<ContainerLink> link = getContainerLinkFromEntity(entity, containerLinkField);

		// Traverse the container links until we reach the container or run
		// out of links.
		Optional<Artifact> target = getTargetArtifactFromContainerLink(link, artifactProvider);
		// For example, entity E links to A and A links to C, where only C has the container tag:
		// the loop moves from A to C and stops.
		while (target.isPresent() && !artifactIsContainer(target.get())) {
			link = getContainerLinkFromEntity(target.get(), containerLinkField);
			target = getTargetArtifactFromContainerLink(link, artifactProvider);
		}

		// In that example the result pairs C with the link read from A. A missing link or a target
		// that cannot be retrieved yields empty.
		if (link.isPresent() && target.isPresent()) {
			return Optional.of(new ArtifactContainerLinkPair(target.get(), link.get()));
		}

		return Optional.empty();
	}

	private boolean isArtifactBackedContainerLink(Field<ContainerLink> field) {
		return field.getConstraints().hasConstraint(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE);
	}

	private Optional<ContainerLink> getContainerLinkFromEntity(Entity entity, Field<ContainerLink> field) {
		// A null attribute becomes empty, which ends the walk.
		return Optional.ofNullable(entity.getAttribute(field));
	}

	private Optional<Artifact> getTargetArtifactFromContainerLink(Optional<ContainerLink> containerLink,
			CachingArtifactProviderForContainerHierarchyRetrieval artifactProvider) {
		return containerLink
				.map(ContainerLink::getTarget)
				.map(handle -> artifactProvider.retrieveWithProfile(handle));
	}

	private boolean artifactIsContainer(Entity entity) {
		return containmentPredicates.entityHasAttributeWithContainerTag().test(entity);
	}

}
