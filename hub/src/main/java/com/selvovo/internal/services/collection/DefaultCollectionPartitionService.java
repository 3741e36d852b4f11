/*
 * Stores collection partitions as managed configurations keyed by their id and answers questions
 * about them. Repository-specific work, such as creating partition builders and listing a field's
 * allowed options, is handed to a builder strategy. That strategy is picked by the repository
 * handle of the partition or builder. A partition counts as valid when every value-with-label
 * attribute it holds is among the options listed for that field. The exemplar of a collection is
 * the first valid partition in the collection's id order.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionBuilder;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.configuration.AbstractConfigurationService;
import com.selvovo.hub.configuration.ConfigurationKeyPredicate;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.exceptions.NotFoundException;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
class DefaultCollectionPartitionService extends AbstractConfigurationService<String, CollectionPartition>
		implements CollectionPartitionService {
	/**
	 * Predicate that matches a {@link CollectionPartition} by its id.
	 *
	 */
	static class IdPredicate extends ConfigurationKeyPredicate<String, CollectionPartition> {

		/**
		 * The null check runs before the message is formatted, and an empty id is rejected
		 * afterwards; an id of p1 yields the description with id p1.
		 */
		IdPredicate(String collectionPartitionId) {
			super(Preconditions.checkNotNull(collectionPartitionId, "The collectionPartitionId must not be null"),
					MessageFormat.format("with id {0}", collectionPartitionId));
			Preconditions.checkArgument(!Strings.isNullOrEmpty(collectionPartitionId),
					"The collectionPartitionId must not be empty");
		}

		@Override
		protected String getKey(CollectionPartition configuration) {
			return configuration.getId();
		}

	}

	private final CollectionPartitionBuilderStrategyFactory partitionBuilderStrategyFactory;
	private final LabelProvider labelProvider;

	@Inject
	public DefaultCollectionPartitionService(ConfigurationManagementService configurationManagementService,
			CollectionPartitionBuilderStrategyFactory partitionBuilderStrategyFactory, LabelProvider labelProvider) {
		// Passes the configuration type to the base service, whose retrieve is used below to load
		// partitions by id.
		super(configurationManagementService, CollectionPartition.class);
		this.partitionBuilderStrategyFactory = Preconditions.checkNotNull(partitionBuilderStrategyFactory);
		this.labelProvider = labelProvider;
	}

	@Override
	public CollectionPartitionBuilder newCollectionPartitionBuilder(ArtifactRepositoryHandle repositoryHandle)
			throws NotFoundException {
		// A strategy is created on each call from the handle, and it alone decides which builder
		// is returned.
		return partitionBuilderStrategyFactory.create(repositoryHandle).newCollectionPartitionBuilder();
	}

	@Override
	public Options listOptions(Entity entity, Field<?> field) {
		// Both checks run before the cast below, so the else branch can only see a
		// CollectionPartition.
		checkListOptionsEntity(entity);
		checkListOptionsField(entity, field);
		ArtifactRepositoryHandle repositoryHandle;
		if (entity instanceof CollectionPartitionBuilder) {
			repositoryHandle = ((CollectionPartitionBuilder) entity).getRepositoryHandle();
		} else {
			repositoryHandle = ((CollectionPartition) entity).getRepositoryHandle();
		}
		// By this point the field has options and belongs to the entity's schema; the strategy of
		// that entity's repository lists them.
		return partitionBuilderStrategyFactory.create(repositoryHandle).listOptions(entity, field);
	}

	public Optional<CollectionPartition> findEquivalentPartitionInCollection(RepositoryCollection collection,
			CollectionPartition partition) {
		Preconditions.checkNotNull(collection, "Must provide collection");
		Preconditions.checkNotNull(partition, "Must provide partition");

		// Matching uses valueEquals rather than id, so a stored partition with a different id but
		// the same values is found.
		return findCollectionPartitions(collection).stream()
				// Compare by value
				.filter(partition::valueEquals)
				// Find first occurrence
				.findFirst();
	}

	private void checkListOptionsEntity(Entity entity) {
		Preconditions.checkNotNull(entity, "Must provide a %s or %s", CollectionPartition.class.getSimpleName(),
				CollectionPartitionBuilder.class.getSimpleName());
		// Limits listOptions to the two types whose repository handle it knows how to read.
		Preconditions.checkArgument(entity instanceof CollectionPartition || entity instanceof CollectionPartitionBuilder,
				"Must provide a %s or %s", CollectionPartition.class.getSimpleName(),
				CollectionPartitionBuilder.class.getSimpleName());
	}

	private void checkListOptionsField(Entity entity, Field<?> field) {
		Preconditions.checkNotNull(field, "Must provide a field");
		Preconditions.checkArgument(field.hasOptions(), "Field %s must have options", field.logIdentity());
		Preconditions.checkArgument(entity.getSchema().getFields().contains(field),
				"Field %s must belong to the collection schema", field.logIdentity());
	}

	@Override
	public List<CollectionPartition> findCollectionPartitions(RepositoryCollection collection) {
		checkCollection(collection);
		// Partitions are loaded in the order the collection lists their ids, one retrieve per id,
		// with no filtering.
		return collection.getCollectionPartitionIds().stream().map(this::retrieve).collect(Collectors.toList());
	}

	@Override
	public CollectionPartition getExemplarCollectionPartition(RepositoryCollection collection)
			throws NotFoundException {
		checkCollection(collection);
		// The stream is lazy, so partitions are loaded and validated only until one passes. With
		// ids a, b, c where a holds a value no longer offered, b is returned and c is never
		// loaded. An empty or all-invalid collection throws, naming the collection by its label.
		return collection.getCollectionPartitionIds().stream().map(this::retrieve).filter(this::isPartitionValid)
				.findFirst().orElseThrow(() -> new NotFoundException(
						MessageFormat.format("Collection \"{0}\" requires at least one valid project.",
								labelProvider.getLabel(collection))));
	}

	@Override
	public boolean isPartitionValid(@NonNull CollectionPartition partition) {
		// Only ValueWithLabel attributes are checked; a partition with none of them is valid,
		// since allMatch on an empty stream is true.
		return FieldIterable.from(partition).type(ValueWithLabel.class).stream()
				.allMatch(field -> isValueValidOption(field, partition));
	}

	@Override
	protected String getId(CollectionPartition configuration) {
		// Keys stored configurations by partition id, the same key IdPredicate matches on.
		return configuration.getId();
	}

	private void checkCollection(RepositoryCollection collection) {
		Preconditions.checkNotNull(collection, "Must provide a collection");
	}

	private boolean isValueValidOption(Field<ValueWithLabel> field, CollectionPartition partition) {
		// Reuses the public listOptions with the partition as entity, so each checked field passes
		// the same entity and field checks, and its options come from the partition's own
		// repository.
		return listOptions(partition, field).contains(partition.getAttribute(field));
	}

}
