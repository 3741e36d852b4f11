/*
 * Rewrites stored partition-replacement process data when the collection partitions it references
 * are migrated. The constructor picks the partition migrator out of all injected configuration
 * element migrators. migrate(P) runs it over the original and replacement partition of each change
 * model and rebuilds a model for any change where either side migrated. If at least one change was
 * rebuilt, it creates a new process model holding the changes in their original order. Subclasses
 * supply the concrete model and process model constructors.
 */
package com.selvovo.internal.hub.repository.artifact.change;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.configuration.spi.ConfigurationElementMigrator;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.process.ScheduledProcessDataMigrator;
import com.selvovo.hub.repository.artifact.change.CollectionPartitionReplacementChangeModel;
import com.selvovo.hub.repository.artifact.change.CollectionPartitionReplacementChangeProcessModel;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CollectionPartitionReplacementHandleChangeProcessModelMigrator<M extends CollectionPartitionReplacementChangeModel, P extends CollectionPartitionReplacementChangeProcessModel<M>>
		implements ScheduledProcessDataMigrator<P> {

	private final ConfigurationElementMigrator<CollectionPartition> collectionPartitionMigrator;

	private final Logger logger;

	@Inject
	protected CollectionPartitionReplacementHandleChangeProcessModelMigrator(
			Set<ConfigurationElementMigrator<?>> migrators) {
		// Fails construction with IllegalStateException when no migrator handles
		// CollectionPartition; if several do, findAny picks one of them.
		collectionPartitionMigrator = findCollectionPartitionMigrator(migrators);
		logger = LoggerFactory.getLogger(CollectionPartitionReplacementHandleChangeProcessModelMigrator.class);
	}

	public boolean supportsType(Class<?> dataClass) {
		checkNotNull(dataClass, "Must provide a dataClass");
		// Only this exact class is accepted, not subclasses, since the check uses equals on Class
		// objects.
		return ArtifactHandleChangeProcessModel.class.equals(dataClass);
	}

	@Override
	public Optional<P> migrate(P data) {
		checkNotNull(data, "Must provide data");
		List<Optional<M>> migratedChanges = data.getChanges().stream()
				.map(this::migrate)
				.collect(Collectors.toList());

		// An empty result means no partition in any change was migrated.
		if (hasChanges(migratedChanges)) {
			List<M> changes = mergeMigratedChanges(data, migratedChanges);
			return Optional.of(createProcessModel(changes));
		}

		return Optional.empty();
	}

	protected abstract P createProcessModel(List<M> changes);

	protected abstract M createModel(CollectionPartition originalPartition, CollectionPartition replacementPartition);

	private ConfigurationElementMigrator<CollectionPartition> findCollectionPartitionMigrator(
			Set<ConfigurationElementMigrator<?>> migrators) {
		return migrators.stream()
				.filter(m -> m.getElementType().equals(CollectionPartition.class))
				.map(m -> (ConfigurationElementMigrator<CollectionPartition>) m)
				.findAny()
				.orElseThrow(() -> new IllegalStateException(
						"Unable to determine configuration element migrator for collection partitions."));
	}

	private Optional<M> migrate(M change) {
		CollectionPartition originalPartition = change.getOriginalPartition();
		CollectionPartition replacementPartition = change.getReplacementPartition();

		Optional<CollectionPartition> migratedOriginalPartition = migrate(originalPartition);
		Optional<CollectionPartition> migratedReplacementPartition = migrate(replacementPartition);

		// A side that was not migrated keeps its current partition, so a change where only the
		// original migrated still gets a full model.
		if (migratedOriginalPartition.isPresent() || migratedReplacementPartition.isPresent()) {
			return Optional.of(createModel(migratedOriginalPartition.orElse(originalPartition),
					migratedReplacementPartition.orElse(replacementPartition)));
		}

		return Optional.empty();
	}

	private Optional<CollectionPartition> migrate(CollectionPartition partition) {
		try {
			return this.collectionPartitionMigrator.migrate(partition);
		} catch (NotFoundException ex) {
			logger.warn(MessageFormat.format("Skip migrating {0}", partition.toString()), ex);
			return Optional.empty();
		}
	}

	private boolean hasChanges(List<Optional<M>> changes) {
		return changes.stream().anyMatch(Optional::isPresent);
	}

	private List<M> mergeMigratedChanges(P data, List<Optional<M>> migratedChanges) {
		List<M> currentChanges = data.getChanges();
		// Pairs by index, relying on migratedChanges having been built from data.getChanges() in
		// the same order; e.g. changes c0, c1, c2 with only c1 migrated to m1 give c0, m1, c2.
		return IntStream.range(0, currentChanges.size())
				.mapToObj(i -> migratedChanges.get(i).orElse(currentChanges.get(i)))
				.collect(Collectors.toList());
	}

}
