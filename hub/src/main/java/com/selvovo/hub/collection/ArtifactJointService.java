/*
 * Manages artifact joints in configuration storage through the inherited service and relates them
 * to repository collections and collection partitions. getExemplarCollectionPartitions resolves a
 * joint's partition ids and reduces them to representative valid partitions. It returns all of
 * them when there are fewer than two, one when the first schema has no type field, and otherwise
 * one per distinct combination of type values. Each path throws NotFoundException when a required
 * valid partition is missing.
 */
package com.selvovo.hub.collection;

import com.google.common.base.Predicates;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.configuration.AbstractConfigurationService;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.exceptions.NotFoundException;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactJointService extends AbstractConfigurationService<String, ArtifactJoint> {

	private final RepositoryCollectionService repositoryCollectionService;
	private final CollectionPartitionService collectionPartitionService;

	@Inject
	ArtifactJointService(ConfigurationManagementService configurationManagementService,
			RepositoryCollectionService repositoryCollectionService, CollectionPartitionService collectionPartitionService) {
		super(configurationManagementService, ArtifactJoint.class);
		this.repositoryCollectionService = repositoryCollectionService;
		this.collectionPartitionService = collectionPartitionService;
	}

	@Override
	protected String getId(ArtifactJoint configuration) {
		return configuration.getId();
	}

	public RepositoryCollection findEnclosingCollection(String artifactJointId) {
		// Scans every repository collection and returns the first whose artifact joint ids contain
		// the given id. If none do, NotFoundException is thrown.
		return repositoryCollectionService.list().stream().filter(r -> r.getArtifactJointIds().contains(artifactJointId))
				.findFirst().orElseThrow(() -> new NotFoundException(
						MessageFormat.format("Could not find enclosing repository collection for artifact joint {0}", artifactJointId)));
	}

	public List<CollectionPartition> getExemplarCollectionPartitions(ArtifactJoint artifactJoint) {
		List<CollectionPartition> partitions = artifactJoint.getCollectionPartitionIds().stream()
				.map(collectionPartitionService::retrieve).collect(ImmutableList.toImmutableList());

		// With zero or one partition nothing is chosen: an empty list comes back empty, and a
		// single invalid partition throws.
		if (partitions.size() < 2) {
			return ensurePartitionsValid(partitions);
		}

		// Only the first partition's schema is checked here, and its result decides the path for
		// all partitions.
		if (!partitions.get(0).getSchema().hasField(StandardFields.TYPE)) {
			return ImmutableList.of(getFirstValidPartition(partitions));
		}

		return ImmutableList.copyOf(getOnePartitionWithEachDistinctType(partitions));
	}

	private List<CollectionPartition> getOnePartitionWithEachDistinctType(List<CollectionPartition> partitions) {
		List<Field<?>> typeFields = getTypeFields(partitions.get(0));
		ListMultimap<List<Object>, CollectionPartition> partitionsByType = ArrayListMultimap.create();
		// Groups partitions by their values for the type field and its dependent fields. Lists
		// compare element by element, so partitions with equal values share a key. Example: A(type
		// X, invalid), B(type X, valid) and C(type Y, valid) give groups X=[A,B] and Y=[C], which
		// yield B and C. A group with no valid partition throws.
		partitions.forEach(p -> partitionsByType.put(getAttributes(p, typeFields), p));
		return partitionsByType.keySet().stream().map(partitionsByType::get)
				.map(this::getFirstValidPartition).collect(Collectors.toList());
	}

	private CollectionPartition getFirstValidPartition(List<CollectionPartition> partitions) {
		return partitions.stream().filter(collectionPartitionService::isPartitionValid).findFirst()
				.orElseThrow(this::createValidProjectRequiredException);
	}

	@SuppressWarnings("rawtypes")
	private List<Field<?>> getTypeFields(CollectionPartition partition) {
		Schema partitionSchema = partition.getSchema();
		Field<?> typeField = partitionSchema.getFieldChecked(StandardFields.TYPE);
		ImmutableList.Builder<Field<?>> typeFields = ImmutableList.<Field<?>>builder().add(typeField);
		// Dependent fields are taken in the schema's order up to, but not including, the first
		// PROJECT field, and later fields are ignored. For example, [subtype, PROJECT, version]
		// yields [type, subtype].
		for (Field<?> dependentField : partitionSchema.findDependentFields((Field) typeField)) {
			if (FieldPredicates.standardField(StandardFields.PROJECT).test(dependentField)) {
				break;
			}
			typeFields.add(dependentField);
		}
		return typeFields.build();
	}

	private List<Object> getAttributes(CollectionPartition partition, List<Field<?>> fields) {
		return fields.stream().map(partition::getAttribute).collect(Collectors.toList());
	}
	
	private List<CollectionPartition> ensurePartitionsValid(List<CollectionPartition> partitions) {
		if (partitions.stream().anyMatch(Predicates.not(collectionPartitionService::isPartitionValid))) {
			throw createValidProjectRequiredException();
		} else {
			return partitions;
		}
	}
	
	private NotFoundException createValidProjectRequiredException() {
		return new NotFoundException("Artifact union requires at least one valid project");
	}
}
