/*
 * Finds an example container link for a collection partition and a container-link field by walking
 * the partition's containment hierarchy. The explorer hands a visitor lists of container
 * attributes. The visitor stores the link of the first attribute whose field matches, and its
 * visit result is true only while nothing matched. Because the visitor holds the result as state,
 * a new one is created for each lookup.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.containers.ContainmentHierarchyExplorer;
import com.selvovo.hub.collection.artifacts.containers.ExemplarCollectionPartitionContainerLinkService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.route.ContainerAttribute;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultExemplarCollectionPartitionContainerLinkService implements ExemplarCollectionPartitionContainerLinkService {

	private static class ExemplarContainerLinkVisitor implements
			ContainmentHierarchyExplorer.ContainmentHierarchyVisitor {

		private final FieldDescriptor<ContainerLink> field;
		private Optional<ContainerLink> exemplarContainerLink = Optional.empty();

		ExemplarContainerLinkVisitor(Field<ContainerLink> field) {
			// Wrapping the field as a descriptor makes the comparison in visit one descriptor
			// against another.
			this.field = FieldDescriptor.from(Preconditions.checkNotNull(field));
		}

		public boolean visit(List<ContainerAttribute> containerAttributes) {
			// Each call overwrites the stored result, so it always reflects the list most recently
			// visited, even if an earlier list held a match.
			this.exemplarContainerLink = containerAttributes
					.stream()
					.filter(containerAttribute -> containerAttribute.getField().equals(field))
					.map(ContainerAttribute::getContainerLink)
					.findFirst();
			// True means no matching attribute was found in this list.
			return !exemplarContainerLink.isPresent();
		}

		public Optional<ContainerLink> getExemplarContainerLink() {
			return exemplarContainerLink;
		}
	}

	private final ContainmentHierarchyExplorer containmentHierarchyExplorer;

	@Inject
	DefaultExemplarCollectionPartitionContainerLinkService(ContainmentHierarchyExplorer containmentHierarchyExplorer) {
		this.containmentHierarchyExplorer = containmentHierarchyExplorer;
	}

	public Optional<ContainerLink> findExemplarContainerLinkForField(CollectionPartition partition,
			Field<ContainerLink> field) {
		// A fresh visitor per call keeps concurrent or repeated lookups from sharing a result.
		ExemplarContainerLinkVisitor visitor = new ExemplarContainerLinkVisitor(field);
		containmentHierarchyExplorer.explore(partition, ImmutableList.of(), visitor);
		// Read after explore returns, so it holds whatever the last visited list yielded.
		return visitor.getExemplarContainerLink();
	}
}
