package com.selvovo.hub.collection.artifacts.containers;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.constraint.ContainerLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LinkRequiresAttributeValue;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.cache.ExemplarArtifactCachingService;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Resolve a container link field starting from an actual container. Note that all the leaf fields from the container
 * Entity will be resolved to find the field that matches the link.
 * 
 */
@Component
public class CollectionPartitionArtifactContainerLinkFieldProvider {

	private final CollectionPartitionContainmentService collectionPartitionContainmentService;
	private final ExemplarArtifactCachingService exemplarArtifactCachingService;

	@Inject
	CollectionPartitionArtifactContainerLinkFieldProvider(
			CollectionPartitionContainmentService collectionPartitionContainmentService,
			ExemplarArtifactCachingService exemplarArtifactCachingService) {
		this.collectionPartitionContainmentService = collectionPartitionContainmentService;
		this.exemplarArtifactCachingService = exemplarArtifactCachingService;
	}

	/**
	 * Get the link field within the partition that corresponds to the parent containment.
	 */
	public Optional<Field<ContainerLink>> getContainerLinkField(CollectionPartition partition) {
		// The partition is itself used as the container entity, so its own attribute values select
		// the link field.
		List<Field<ContainerLink>> fields = getContainerLinkFields(partition);
		return findCorrespondingContainerLinkFieldForEntity(fields, partition);
	}

	/**
	 * Get the link field within the partition that corresponds to the parent containment. equivalentPartition
	 * represents partition in the same context that actually carries through any parent container attributes that are
	 * present in the hierarchy.
	 */
	public Optional<Field<ContainerLink>> getContainerLinkField(CollectionPartition partition,
			CollectionPartition equivalentContainerIntegrationPartition) {
		// A missing exemplar is reported as an empty result instead of an exception, so callers
		// cannot tell it apart from a field that does not match.
		try {
			Artifact exemplarContainerArtifact = this.exemplarArtifactCachingService
					.get(equivalentContainerIntegrationPartition);
			return getContainerLinkField(partition, exemplarContainerArtifact);
		} catch (final ArtifactNotFoundException e) {
			return Optional.empty();
		}
	}

	/**
	 * Get the link field within the partition that corresponds to the exemplarContainer.
	 */
	public Optional<Field<ContainerLink>> getContainerLinkField(CollectionPartition partition,
			Artifact containerArtifact) {
		List<Field<ContainerLink>> containerLinkFields = getContainerLinkFields(partition);
		return findCorrespondingContainerLinkField(containerLinkFields, containerArtifact);
	}

	/**
	 * Using Container-Identifying Attributes, find the ContainerLink field that is applicable for the
	 * containerArtifact.
	 */
	public Optional<Field<ContainerLink>> findCorrespondingContainerLinkField(List<Field<ContainerLink>> containerLinkFields,
			Artifact containerArtifact) {
		return findCorrespondingContainerLinkFieldForEntity(containerLinkFields, containerArtifact);
	}

	/**
	 * The first field in containment order wins if several constraints accept the same value, so
	 * the field order decides the result.
	 */
	private Optional<Field<ContainerLink>> findCorrespondingContainerLinkFieldForEntity(
			List<Field<ContainerLink>> containerLinkFields, Entity containerArtifact) {
		return containerLinkFields.stream().filter(f -> {
			// we need to find the ContainerLink field which leads the target attribute we are interested in.
			if (!f.getConstraints().hasConstraint(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)) {
				return false;
			}
			LinkRequiresAttributeValue constraint = ((LinkRequiresAttributeValue) f.getConstraints()
					.getConfiguration(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE));
			// The cast assumes the attribute named by the constraint holds a ValueWithLabel; any
			// other type throws ClassCastException.
			ValueWithLabel valueOnArtifact = (ValueWithLabel) containerArtifact.getAttribute(constraint.getFieldTemplate());
			// An unset attribute on the container counts as no match rather than an error.
			return (valueOnArtifact != null && constraint.getValues().contains(valueOnArtifact.getId()));

		}).findFirst();

	}

	private List<Field<ContainerLink>> getContainerLinkFields(CollectionPartition partition) {
		// A fresh containment is built on each call, so the list reflects the partition's current
		// attributes.
		Containment containment = collectionPartitionContainmentService.getContainment(partition);
		return FieldIterable.from(containment).type(ContainerLink.class).fields();
	}
}
