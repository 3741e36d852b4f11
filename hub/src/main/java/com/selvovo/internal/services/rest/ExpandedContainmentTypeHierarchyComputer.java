/*
 * Works out the ordered list of container types above a work item collection, highest first. It
 * starts from the container link fields of the work item's containment schema, then repeatedly
 * takes the highest type found so far, reads the containment schema of a container collection of
 * that type in the same repository, and prepends any new types found there. A map from container
 * type to containment schema serves as both lookup and work list, and entries are removed as they
 * are visited. The walk stops when nothing new is found, the map is empty, or the new highest type
 * has no known schema.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.schema.constraint.ContainerLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LinkRequiresAttributeValue;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.RepositoryCollectionType;
import com.selvovo.hub.collection.artifacts.containers.CollectionPartitionContainmentService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ExpandedContainmentTypeHierarchyComputer {

	private final RepositoryCollectionService repositoryCollectionService;
	private final CollectionPartitionService collectionPartitionService;
	private final CollectionPartitionContainmentService collectionPartitionContainmentService;

	@Inject
	ExpandedContainmentTypeHierarchyComputer(RepositoryCollectionService repositoryCollectionService,
			CollectionPartitionService collectionPartitionService,
			CollectionPartitionContainmentService collectionPartitionContainmentService) {
		this.repositoryCollectionService = repositoryCollectionService;
		this.collectionPartitionService = collectionPartitionService;
		this.collectionPartitionContainmentService = collectionPartitionContainmentService;
	}

	public List<String> computeContainerTypeHierarchy(RepositoryCollection collection) {
		// Only work item collections are accepted; any other type fails with
		// IllegalArgumentException.
		Preconditions.checkArgument(RepositoryCollectionType.WORK_ITEM.equals(collection.getType()));

		Map<String, Schema> containmentSchemaByContainerType = listContainmentSchemasByType(collection);
		Schema containmentSchema = getContainmentSchema(collection);
		List<String> containerTypeHierarchy = getTypeHierarchyFromSchema(containmentSchema);

		// With no types, or a highest type that has no container schema in this repository, there
		// is nothing to climb, so the list from the work item's own schema is returned unchanged.
		if (containerTypeHierarchy.isEmpty() || !containmentSchemaByContainerType.containsKey(containerTypeHierarchy.get(0))) {
			// in this case, we could not determine higher types in hierarchy
			// but there could be other possible container types from other
			// containers in this work item category
			return containerTypeHierarchy;
		} else {
			String highestType = containerTypeHierarchy.get(0);
			Schema highestTypeInHierarchySchema = containmentSchemaByContainerType.get(highestType);
			List<String> nextHighestContainerTypeHierarchy = getTypeHierarchyFromSchema(highestTypeInHierarchySchema);

			// The loop continues only while the next schema contributes at least one unseen type.
			while (!allTypesAreInHierarchy(nextHighestContainerTypeHierarchy, containerTypeHierarchy)
					&& !containmentSchemaByContainerType.isEmpty()) {
				// Removing the visited type keeps the map shrinking, so the loop cannot run past
				// the number of container types.
				containmentSchemaByContainerType.remove(highestType);

				// For example [Sprint] with a Sprint schema listing [Release, Project] becomes
				// [Project, Release, Sprint], since each new type is inserted at the front.
				addNextHighestToHierarchy(nextHighestContainerTypeHierarchy, containerTypeHierarchy);

				// Stops when the new highest type has no schema left in the map; this also ensures
				// the lookup below is never null.
				if (containmentSchemaByContainerType.isEmpty()
						|| allTypesHaveBeenFound(containmentSchemaByContainerType, containerTypeHierarchy)) {
					return containerTypeHierarchy;
				}
				highestType = containerTypeHierarchy.get(0);
				highestTypeInHierarchySchema = containmentSchemaByContainerType.get(highestType);
				nextHighestContainerTypeHierarchy = getTypeHierarchyFromSchema(highestTypeInHierarchySchema);
			}

			return containerTypeHierarchy;
		}
	}

	private boolean allTypesHaveBeenFound(Map<String, Schema> containmentSchemaByContainerType,
			List<String> containerTypeHierarchy) {
		return containmentSchemaByContainerType.get(containerTypeHierarchy.get(0)) == null;
	}

	private void addNextHighestToHierarchy(List<String> nextHighestContainerTypeHierarchy,
			List<String> containerTypeHierarchy) {
		nextHighestContainerTypeHierarchy
				.stream()
				.forEach(
						containerType -> {
							if (!containerTypeHierarchy.contains(containerType)) {
								// Inserting at index 0 reverses the order of the new types
								// relative to their field order in the schema.
								containerTypeHierarchy.add(0, containerType);
							}
						});
	}

	private boolean allTypesAreInHierarchy(List<String> nextHighestContainerTypeHierarchy,
			List<String> containerTypeHierarchy) {

		return containerTypeHierarchy.containsAll(nextHighestContainerTypeHierarchy);
	}

	private List<String> getTypeHierarchyFromSchema(Schema containmentSchema) {
		List<String> containerTypeHierarchy = new LinkedList<>();
		List<Field<ContainerLink>> containmentSchemaFields = getContainerFieldInSchema(containmentSchema);

		for (Field<ContainerLink> containerField : containmentSchemaFields) {
			// Only container link fields with a target attribute value constraint name a container
			// type; other container link fields are ignored.
			if (containerField.getConstraints().hasConstraint(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)) {
				containerTypeHierarchy.add(getContainerTypeFromField(containerField));
			}
		}

		return containerTypeHierarchy;
	}

	private List<Field<ContainerLink>> getContainerFieldInSchema(Schema containmentSchema) {
		return FieldIterable.from(containmentSchema).type(ContainerLink.class).fields();
	}

	private String getContainerTypeFromField(Field<ContainerLink> containerLinkFieldLowestInHierarchy) {
		// When the constraint allows several values, the last one is taken as the container type.
		return Iterables
				.getLast(((LinkRequiresAttributeValue) containerLinkFieldLowestInHierarchy.getConstraints()
						.getConfiguration(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)).getValues());
	}

	private Schema getContainmentSchema(RepositoryCollection collection) {
		return getContainmentSchema(collectionPartitionService.getExemplarCollectionPartition(collection));
	}

	private Schema getContainmentSchema(CollectionPartition exemplarPartition) {
		return collectionPartitionContainmentService.getContainment(exemplarPartition).getSchema();
	}

	private Map<String, Schema> listContainmentSchemasByType(RepositoryCollection collection) {
		// Considers only container collections in the same repository as the given collection.
		List<CollectionPartition> exemplarPartitions = repositoryCollectionService.list().stream()
				.filter(c -> collection.getRepositoryHandle().equals(c.getRepositoryHandle()))
				.filter(c -> RepositoryCollectionType.CONTAINER.equals(c.getType())).map(c -> {
					// A container collection whose exemplar partition cannot be obtained is mapped
					// to null and dropped by the next filter, so it adds no type.
					try {
						return collectionPartitionService.getExemplarCollectionPartition(c);
					} catch (Exception e) {
						// we've encountered a container collection without an
						// exemplar partition/container.
						return null;
					}
				}).filter(Objects::nonNull).collect(Collectors.toList());

		Map<String, Schema> partitionTypeToSchemaMap = new HashMap<>();
		for (CollectionPartition exemplarPartition : exemplarPartitions) {
			String partitionType = getPartitionContainerType(exemplarPartition);
			// If two collections share a container type, the later one in the list overwrites the
			// earlier schema.
			partitionTypeToSchemaMap.put(partitionType, getContainmentSchema(exemplarPartition));
		}

		return partitionTypeToSchemaMap;
	}

	private String getPartitionContainerType(CollectionPartition exemplarPartition) {
		Field<ValueWithLabel> typeField = exemplarPartition.getSchema().getFieldChecked(StandardFields.TYPE,
				ValueWithLabel.class);

		// The container type is the id of the exemplar partition's value for the standard type
		// field.
		return exemplarPartition.getAttributeChecked(typeField).getId();
	}
}
