package com.selvovo.hub.activity.metrics.usage;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionFieldsService;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * A helper component for counting artifact projects and types.
 */
@Component
class UsageOverviewProjectAndTypeCounter {

	private final CollectionService collectionService;
	private final IntegrationService integrationService;
	private final CollectionPartitionService collectionPartitionService;
	private final CollectionPartitionFieldsService collectionPartitionFieldsService;

	@Inject
	UsageOverviewProjectAndTypeCounter(CollectionService collectionService,
			IntegrationService integrationService, CollectionPartitionService collectionPartitionService,
			CollectionPartitionFieldsService collectionPartitionFieldsService) {
		this.collectionService = collectionService;
		this.integrationService = integrationService;
		this.collectionPartitionService = collectionPartitionService;
		this.collectionPartitionFieldsService = collectionPartitionFieldsService;
	}

	/**
	 * Count the number of projects the artifacts in the specified integration.
	 * 
	 * @param integration integration
	 * @return the number of projects for the specified integration
	 */
	public long countProjects(Integration integration) {
		return countProjects(findCollections(integration));
	}

	/**
	 * Count the number of projects of the artifacts in all integrations belonging to the specified repository.
	 * 
	 * @param repository the repository
	 * @return the number of projects for for all integrations belonging to the specified repository
	 */
	public long countProjects(ArtifactRepository repository) {
		return countProjects(findCollections(repository));
	}

	/**
	 * Count the number of types the artifacts in the specified integration.
	 * 
	 * @param integration integration
	 * @return the number of types for the specified integration
	 */
	public long countTypes(Integration integration) {
		return countTypes(findCollections(integration));
	}

	/**
	 * Count the number of types of the artifacts in all integrations belonging to the repository.
	 * 
	 * @param repository the repository
	 * @return the number of types for for all integrations belonging to the specified repository
	 */
	public long countTypes(ArtifactRepository repository) {
		return countTypes(findCollections(repository));
	}

	/**
	 * Collections that are not RepositoryCollection instances are skipped silently.
	 */
	private List<RepositoryCollection> findCollections(Integration integration) {
		return integration.getCollectionIds().stream().map(collectionService::retrieve)
				.filter(RepositoryCollection.class::isInstance).map(RepositoryCollection.class::cast)
				.collect(Collectors.toList());
	}

	/**
	 * A collection shared by several integrations is counted once per integration, because results
	 * are not deduplicated.
	 */
	private List<RepositoryCollection> findCollections(ArtifactRepository repository) {
		return integrationService.list().stream().flatMap(integration -> findCollections(integration).stream())
				.filter(collection -> collection.getRepositoryHandle().isFor(repository)).collect(Collectors.toList());
	}

	/**
	 * The total is summed per collection, so the same project seen in two collections counts
	 * twice.
	 */
	private Long countProjects(List<RepositoryCollection> collections) {
		return collections.stream().map(this::countProjects).mapToLong(Long::longValue).sum();
	}

	private Long countTypes(List<RepositoryCollection> collections) {
		return collections.stream().map(this::countTypes).mapToLong(Long::longValue).sum();
	}

	/**
	 * Assumes at least one partition; an empty collection would make get(0) throw. Without a
	 * project field, each partition counts as one project.
	 */
	private long countProjects(RepositoryCollection collection) {
		List<CollectionPartition> partitions = getPartitions(collection);
		// The schema of the first partition is taken as the schema for every partition in the
		// collection.
		if (!partitions.get(0).getSchema().hasField(StandardFields.PROJECT)) {
			return partitions.size();
		}

		List<Field<ValueWithLabel>> projectFields = collectionPartitionFieldsService
				.getProjectFields(partitions.get(0));
		// Partitions are counted by their distinct list of project-field values. Example: values
		// [A,X], [A,X] and [A,Y] give 2.
		Set<List<ValueWithLabel>> projectValues = new HashSet<List<ValueWithLabel>>();
		partitions.forEach(partition -> {
			List<ValueWithLabel> projectValue = projectFields.stream()
					.map(partition::getAttribute)
					.filter(Objects::nonNull).collect(Collectors.toList());
			projectValues.add(projectValue);
		});
		return projectValues.size();
	}

	private long countTypes(RepositoryCollection collection) {
		List<CollectionPartition> partitions = getPartitions(collection);
		// Unlike projects, a collection with no type field contributes 0.
		if (!partitions.get(0).getSchema().hasField(StandardFields.TYPE)) {
			return 0;
		}

		List<Field<ValueWithLabel>> typeFields = collectionPartitionFieldsService.getTypeFields(partitions.get(0));
		// Types are compared by label lists, not by the values themselves, so two values with
		// equal labels count once.
		Set<List<String>> typeValues = new HashSet<List<String>>();
		partitions.forEach(partition -> {
			List<String> typeValue = typeFields.stream().map(partition::getAttribute).filter(Objects::nonNull)
					.map(ValueWithLabel::getLabel).collect(Collectors.toList());
			typeValues.add(typeValue);
		});
		return typeValues.size();
	}

	List<CollectionPartition> getPartitions(RepositoryCollection collection) {
		return collection.getCollectionPartitionIds().stream().map(collectionPartitionService::retrieve)
				.collect(Collectors.toList());
	}
}
