/*
 * Lists the container links directly below a position in a partition's containment hierarchy,
 * grouped by the ContainerLink field they belong to. Each listChildren call obtains a Containment
 * for the partition; with no ancestry or no direct parent it lists the root fields. Otherwise it
 * first writes every ancestor's link onto that Containment, then lists the fields controlled by
 * the direct parent's field. The listing itself goes through
 * CollectionPartitionContainmentService, and results come back as immutable multimaps.
 */
package com.selvovo.hub.collection.artifacts.containers;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.artifact.ContainmentPredicates;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.integration.route.ContainerAttribute;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Default implementation of CollectionPartitionContainerLinkService
 */
@Component
public class DefaultCollectionPartitionContainerLinkService implements CollectionPartitionContainerLinkService {

	private final CollectionPartitionContainmentService containmentService;
	private final CollectionPartitionService collectionPartitionService;
	private final ContainmentPredicates containmentPredicates;

	@Inject
	public DefaultCollectionPartitionContainerLinkService(CollectionPartitionContainmentService artifactContainmentService,
			CollectionPartitionService collectionPartitionService, ContainmentPredicates containmentPredicates) {
		this.containmentService = Preconditions.checkNotNull(artifactContainmentService);
		this.collectionPartitionService = Preconditions.checkNotNull(collectionPartitionService);
		this.containmentPredicates = Preconditions.checkNotNull(containmentPredicates);
	}

	@Override
	public Multimap<Field<?>, ContainerLink> listChildren(CollectionPartition collectionPartition,
			List<ContainerAttribute> containerAttributes, Optional<ContainerAttribute> directParentContainerAttribute) {
		// This Containment is mutated by setAttribute further down whenever ancestry is given.
		Containment containment = containmentService.getContainment(collectionPartition);
		// Either condition leads to the root listing, so ancestry without a parent, or a parent
		// with empty ancestry, is treated as the top of the hierarchy.
		if (containerAttributes.isEmpty() || !directParentContainerAttribute.isPresent()) {
			return listRootChildren(collectionPartition, containment);
		} else {
			return listChildrenOfContainerLink(collectionPartition, containment, containerAttributes,
					directParentContainerAttribute.get());
		}
	}

	@Override
	public Schema retrieveContainmentSchema(CollectionPartition collectionPartition) {
		return containmentService.getContainment(collectionPartition).getSchema();
	}

	@Override
	public Schema retrieveContainmentSchema(String collectionPartitionId) {
		CollectionPartition collectionPartition = collectionPartitionService.retrieve(collectionPartitionId);
		return retrieveContainmentSchema(collectionPartition);
	}

	/**
	 * Find "root" ContainerLink "children" which are directly reachable with the CollectionPartition for which the
	 * Containment is configured.
	 */
	private Multimap<Field<?>, ContainerLink> listRootChildren(CollectionPartition collectionPartition,
			Containment containment) {
		List<Field<?>> containmentFields = getTopLevelContainmentFields(containment);
		ImmutableMultimap.Builder<Field<?>, ContainerLink> builder = ImmutableMultimap.builder();
		containmentFields.forEach(field -> {
			// Each root field is listed without a parent link; a field whose listing is empty adds
			// no key to the multimap.
			builder.putAll(field,
					containmentService.listContainers(collectionPartition, containment, field, Optional.empty()));
		});
		return builder.build();
	}

	/**
	 * Picks root fields in priority order among the ContainerLink fields passing
	 * isValidTopLevelContainer: those depending on project if any, else the required ones if any,
	 * else all. Example: valid fields A (required) and B, neither depending on project, yield [A];
	 * with neither required, [A, B].
	 */
	private List<Field<?>> getTopLevelContainmentFields(Containment containment) {
		List<Field<?>> containmentFields = FieldIterable.from(containment).type(ContainerLink.class).stream()
				.filter(isValidTopLevelContainer()).collect(Collectors.toList());
		List<Field<?>> contaimentFieldsDependingOnProject = containmentFields.stream()
				.filter(containmentPredicates.dependsOnProject()).collect(Collectors.toList());
		if (!contaimentFieldsDependingOnProject.isEmpty()) {
			return contaimentFieldsDependingOnProject;
		} else {
			List<Field<?>> requiredContainmentFields = containmentFields.stream().filter(FieldPredicates.required())
					.collect(Collectors.toList());
			if (!requiredContainmentFields.isEmpty()) {
				return requiredContainmentFields;
			} else {
				return containmentFields;
			}
		}

	}

	/**
	 * Incorporate containerAttributes and resolve the Containment to return the container links for a given
	 * ContainerLink
	 */
	private Multimap<Field<?>, ContainerLink> listChildrenOfContainerLink(CollectionPartition collectionPartition,
			Containment containment, List<ContainerAttribute> containerAttributes,
			ContainerAttribute directParentContainerAttribute) {
		// Every ancestor's field must resolve within this Containment; one that does not fails
		// with IllegalStateException before any listing starts.
		for (ContainerAttribute containerAttribute : containerAttributes) {
			Optional<Field<ContainerLink>> field = containerAttribute.getField().resolveWithin(containment);
			Preconditions.checkState(field.isPresent(), "Field is not a containment field: %s",
					containerAttribute.getField());
			// After this loop the Containment passed to listContainers carries the link chosen at
			// every ancestor level.
			containment.setAttribute(field.get(), containerAttribute.getContainerLink());
		}
		ImmutableMultimap.Builder<Field<?>, ContainerLink> builder = ImmutableMultimap.<Field<?>, ContainerLink> builder();
		// The direct parent's field is resolved with an unchecked get(), so a parent whose field
		// is absent from the Containment throws NoSuchElementException.
		List<Field<?>> nextFields = findNextFieldsInHierarchy(containment, directParentContainerAttribute.getField()
				.resolveWithin(containment).get());
		for (Field<?> field : nextFields) {
			List<ContainerLink> links = listChildrenOfContainerLink(collectionPartition, containment, field,
					directParentContainerAttribute);
			builder.putAll(field, links);
		}
		return builder.build();
	}

	/**
	 * Incorporate directParentContainerAttribute (if relevant) and then get children for next field in the hierarchy.
	 */
	private List<ContainerLink> listChildrenOfContainerLink(CollectionPartition collectionPartition,
			Containment containment, Field<?> fieldToListChildrenFor, ContainerAttribute directParentContainerAttribute) {
		// explicit parent was supplied, so it relates to this list.
		if (directParentContainerAttribute.getField().resolveWithin(containment).equals(Optional.of(fieldToListChildrenFor))) {
			// Only the parent's own field is filtered by the parent link; fields depending on it
			// are listed without a parent, relying on the attributes already set on the
			// Containment.
			return containmentService.listContainers(collectionPartition, containment, fieldToListChildrenFor,
					Optional.of(directParentContainerAttribute.getContainerLink()));
		} else {
			// need to list for all children parents
			return containmentService.listContainers(collectionPartition, containment, fieldToListChildrenFor,
					Optional.empty());
		}

	}

	private Predicate<Field<?>> isValidTopLevelContainer() {
		return containmentPredicates.dependsOnOptionalContainerLinkOrDoesNotDependOnContainerLinks();
	}

	/**
	 * for the containment, return fields which can be controlled by parentField.
	 */
	private List<Field<?>> findNextFieldsInHierarchy(Containment containment, Field<?> parentField) {
		// Keeps the parent field itself as well as fields whose dependsOn is that field, so a
		// field nesting containers of its own kind is listed again under the parent link.
		List<Field<?>> nextFields = FieldIterable.from(containment).type(ContainerLink.class).stream()
				.filter(field -> (parentField.equals(field.dependsOn()) || parentField.equals(field)))
				.collect(Collectors.toList());
		return nextFields;
	}

}
