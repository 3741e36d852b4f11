/*
 * Finds a container attribute together with every container attribute below it in a partition's
 * containment hierarchy. The service starts the explorer from the single given attribute and
 * passes a fresh visitor that records each batch of attributes the explorer reports. The seed
 * attribute is always part of the result, and the set drops duplicates while keeping first-seen
 * order.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.containers.ContainmentHierarchyExplorer;
import com.selvovo.hub.integration.route.ContainerAttribute;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ContainerAttributeDescendantService {
	private final ContainmentHierarchyExplorer containmentHierarchyExplorer;

	/**
	 * A new visitor is made per lookup, so no collected state is shared between calls.
	 */
	static class ContainerLinkDescendantVisitor implements ContainmentHierarchyExplorer.ContainmentHierarchyVisitor {
		private final ImmutableSet.Builder<ContainerAttribute> allDescendants = ImmutableSet.builder();

		ContainerLinkDescendantVisitor(ContainerAttribute attribute) {
			allDescendants.add(attribute);
		}

		@Override
		public boolean visit(List<ContainerAttribute> containmentAttributes) {
			containmentAttributes.stream().forEach(allDescendants::add);
			// Every batch is accepted; the visitor applies no filtering of its own.
			return true;
		}

		public Set<ContainerAttribute> getAllDescendants() {
			return allDescendants.build();
		}
	}

	@Inject
	ContainerAttributeDescendantService(ContainmentHierarchyExplorer containmentHierarchyExplorer) {
		this.containmentHierarchyExplorer = Preconditions.checkNotNull(containmentHierarchyExplorer);
	}

	public Set<ContainerAttribute> findContainerAttributeDescendantAttributes(CollectionPartition partition, ContainerAttribute attribute) {
		ContainerLinkDescendantVisitor visitor = new ContainerLinkDescendantVisitor(attribute);
		containmentHierarchyExplorer.explore(partition, ImmutableList.of(attribute), visitor);
		return visitor.getAllDescendants();
	}
}
