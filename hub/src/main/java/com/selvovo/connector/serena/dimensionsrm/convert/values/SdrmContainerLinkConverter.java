package com.selvovo.connector.serena.dimensionsrm.convert.values;

import com.google.common.collect.Queues;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;

import java.util.List;
import java.util.Optional;
import java.util.Queue;

import org.eclipse.jdt.annotation.Nullable;

public class SdrmContainerLinkConverter {

	/**
	 * Searches the container hierarchy breadth-first for the container link with the provided container ID.
	 * 
	 * @param containerId
	 *            the ID of the container to look for
	 * @return the matching container link or {@code null} if no container with that ID can be found
	 */
	@Nullable
	public static ContainerLink findContainerLinkForId(String containerId, Entity entity,
			Field<ContainerLink> field,
			ArtifactService artifactService) {
		// Holds containers still to be searched; polling an empty queue yields null, which makes
		// the first pass list the top-level containers.
		Queue<ContainerLink> links = Queues.newConcurrentLinkedQueue();
		Optional<ContainerLink> match = Optional.empty();
		// Each pass lists the children of one container, checks them for the id, then queues them,
		// so levels are searched in order.
		do {
			List<ContainerLink> candidates = getChildContainers(entity, field, artifactService, links.poll());
			match = candidates.stream()
					.filter(c -> containerId.contentEquals(c.getId()))
					.findFirst();
			links.addAll(candidates);
		} while (!match.isPresent() && !links.isEmpty());
		return match.orElse(null);
	}

	private static List<ContainerLink> getChildContainers(Entity entity, Field<ContainerLink> field,
			ArtifactService artifactService, @Nullable ContainerLink nextCandidate) {
		if (nextCandidate == null) {
			return artifactService.listContainers(entity, field);
		} else {
			return artifactService.listContainers(entity, field, nextCandidate);
		}
	}

}
