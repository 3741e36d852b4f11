/*
 * Reacts to configuration validation errors on a collection partition. When any error carries the
 * outdated-options code, it recomputes the partition's options on a copy. It saves the result
 * through the partition service only if the values actually changed. Errors without that code are
 * ignored here.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Predicates;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionBuilder;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.configuration.validation.ConfigurationValidationErrorListener;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.migration.EntityOptionMigrator;
import com.selvovo.internal.services.error.ApplicationErrorType;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class CollectionPartitionValidationErrorListener extends ConfigurationValidationErrorListener<CollectionPartition> {

	private final CollectionPartitionService collectionPartitionService;
	private final EntityOptionMigrator entityOptionMigrator;

	@Inject
	CollectionPartitionValidationErrorListener(CollectionPartitionService collectionPartitionService,
			EntityOptionMigrator entityOptionMigrator) {
		super(CollectionPartition.class);

		this.collectionPartitionService = collectionPartitionService;
		this.entityOptionMigrator = entityOptionMigrator;
	}

	@Override
	public void configurationValidationError(List<ApplicationError> errors, CollectionPartition model) {
		if (isOptionsOutOfDateError(errors)) {
			updateCollectionPartitionOptions(model)
					.ifPresent(collectionPartitionService::update);
		}
	}

	private boolean isOptionsOutOfDateError(List<ApplicationError> errors) {
		return errors
				.stream()
				.map(ApplicationError::getCode)
				.anyMatch(ApplicationErrorType.OUTDATED_COLLECTION_PARTITION_OPTIONS.getCode()::equals);
	}

	private Optional<CollectionPartition> updateCollectionPartitionOptions(CollectionPartition partition) {
		// Dropping a value-equal result means no update is issued when the migrator found nothing
		// to change.
		return Optional
				.of(migrateOptions(partition))
				.filter(Predicates.not(partition::valueEquals));
	}

	private CollectionPartition migrateOptions(CollectionPartition partition) {
		// The migrator works on a copy, so the incoming partition stays intact for the valueEquals
		// comparison above.
		CollectionPartitionBuilder updated = partition.copy();
		entityOptionMigrator.updateOptions(collectionPartitionService, updated);
		return updated.create();
	}

}
