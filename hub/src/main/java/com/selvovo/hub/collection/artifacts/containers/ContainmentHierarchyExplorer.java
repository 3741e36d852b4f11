package com.selvovo.hub.collection.artifacts.containers;

import com.google.common.base.Preconditions;
import com.google.common.collect.Multimap;
import com.google.common.collect.Streams;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.route.ContainerAttribute;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * CollectionPartitionContainerLinkService cannot be expected to visit whole containment hierarchies. This class
 * orchestrates recursive visits to containment links across the full containment hierarchy of a CollectionPartition.
 * 
 */
@Component
public class ContainmentHierarchyExplorer {

	private final CollectionPartitionContainerLinkService collectionPartitionContainerLinkService;

	@Inject
	public ContainmentHierarchyExplorer(CollectionPartitionContainerLinkService collectionPartitionContainerLinkService) {
		this.collectionPartitionContainerLinkService = Preconditions.checkNotNull(collectionPartitionContainerLinkService);
	}

	public void explore(CollectionPartition partition, List<ContainerAttribute> containerAttributes,
			ContainmentHierarchyVisitor visitor) {
		// Breadth-first: the queue holds paths from the root, and each visited path is extended by
		// one child link per entry.
		Queue<List<ContainerAttribute>> containmentHierarchiesToVisit = new LinkedList<>();
		containmentHierarchiesToVisit.add(containerAttributes);
		while (!containmentHierarchiesToVisit.isEmpty()) {
			// The first path visited is the one passed in, and it may be empty, which stands for
			// the root.
			List<ContainerAttribute> toVisit = containmentHierarchiesToVisit.remove();
			// Returning false stops the whole exploration, including paths already queued.
			if (!visitor.visit(toVisit)) {
				// stop visiting
				return;
			}
			// The last attribute in the path is the direct parent, and it is absent for the root
			// path.
			Optional<ContainerAttribute> parent = Streams.findLast(toVisit.stream());
			Multimap<Field<?>, ContainerLink> children = this.collectionPartitionContainerLinkService.listChildren(
					partition, toVisit, parent);
			for (Map.Entry<Field<?>, ContainerLink> e : children.entries()) {
				// Each child gets its own copy of the path, so sibling paths never share a list.
				List<ContainerAttribute> newHierarchyToVisit = new ArrayList<>(toVisit);
				newHierarchyToVisit.add(new ContainerAttribute(FieldDescriptor.from((Field<ContainerLink>) e.getKey()), e.getValue()));
				containmentHierarchiesToVisit.add(newHierarchyToVisit);
			}
		}
	}

	/**
	 * Visitor interface for visiting containment hierarchies.
	 * 
	 */
	public interface ContainmentHierarchyVisitor {
		/**
		 * Visits a specific containment hierarchy of a CollectionPartition.
		 * 
		 * @param containerAttributes
		 *            the containment hierarchy to visit
		 * @return whether to continue visiting
		 */
		boolean visit(List<ContainerAttribute> containerAttributes);
	}

}
