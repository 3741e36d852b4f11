/*
 * Runs configuration element migrators over the elements within a requested context and writes
 * migrated versions back to the configuration. migrateElements sweeps all migrators in a fixed
 * order and repeats the sweep until a pass records no new element, so elements held back by
 * in-context dependencies are picked up on a later pass. Each migrator reads its candidates inside
 * a read operation and records results in a shared MigrationState; a write operation that replaces
 * changed entities and returns update deltas is issued only when that migrator's changed count has
 * grown.
 */
package com.selvovo.internal.hub.configuration.migration;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.ConfigurationDependencyService;
import com.selvovo.hub.configuration.spi.Configuration;
import com.selvovo.hub.configuration.spi.ConfigurationDelta;
import com.selvovo.hub.configuration.spi.ConfigurationElementMigrator;
import com.selvovo.hub.configuration.spi.ConfigurationUpdateDelta;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.executor.Progress;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.internal.hub.configuration.TransactionAwareConfigurationServiceOperationContext;
import com.selvovo.internal.hub.configuration.WriteOperation;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
class ConfigurationMigrator {
	private final HubContextService contextService;

	private final Provider<TransactionAwareConfigurationServiceOperationContext> operationContext;

	private final Set<ConfigurationElementMigrator<?>> elementMigrators;

	private final ConfigurationDependencyService dependencyService;

	/**
	 * WriteOperation for writing migrated elements to the configuration. Takes current operation state and writes
	 * migrated elements and the delta.
	 */
	private static class WriteMigratedElementsOperation<T> implements WriteOperation {

		private final ConfigurationElementMigrator<T> migrator;

		private final MigrationState state;

		WriteMigratedElementsOperation(ConfigurationElementMigrator<T> migrator, MigrationState state) {
			this.migrator = Preconditions.checkNotNull(migrator);
			this.state = Preconditions.checkNotNull(state);

		}

		@Override
		public ConfigurationDelta perform(Configuration configuration) {
			// Replaces each entity the state reports as changed with its migration result, at the
			// same position in the list; entities with no result, or mapped to themselves, are
			// left in place.
			List<T> entities = configuration.getEntities(migrator.getElementType());

			for (T entity : entities) {
				if (state.isChanged(migrator, entity)) {
					entities.set(entities.indexOf(entity), state.getMigrationResult(migrator, entity));
				}
			}

			return createDelta(configuration);
		}

		@Override
		public ConfigurationDelta createDelta(Configuration configuration) {
			List<ConfigurationUpdateDelta> updateDeltas = configuration.getEntities(migrator.getElementType()).stream()
					.filter(entity -> state.isChanged(migrator, entity))
					.map(this::createUpdateDelta)
					.collect(ImmutableList.toImmutableList());

			return ConfigurationDelta.createWithUpdatedElements(updateDeltas);
		}

		private ConfigurationUpdateDelta createUpdateDelta(T entity) {
			// getOriginal accepts either the original or the migrated element, because createDelta
			// runs after perform has already swapped in migrated versions; the delta takes the
			// migrated version first and the original second.
			T original = state.getOriginal(migrator, entity);

			return new ConfigurationUpdateDelta(state.getMigrationResult(migrator, original), original);
		}
	}

	/**
	 * Class responsible for filtering configuration elements based on context.
	 * Intended to be short lived for each call.
	 *
	 */
	private class ConfigurationElementProvider {

		private final HubContext elementsToMigrate;

		ConfigurationElementProvider(Set<Object> configurationElementsToMigrate) {
			this.elementsToMigrate = contextService.create(configurationElementsToMigrate.toArray());
		}

		<T> void migrateElements(ConfigurationElementMigrator<T> migrator, Consumer<T> migrateOperation) {
			// Candidates are streamed while inside a read of the current operation context; the
			// lambda returns true whatever the consumer did.
			operationContext.get().read(configuration -> {
				getElementsToMigrate(configuration, migrator)
						.forEach(migrateOperation);
				return true;
			});
		}

		private <T> Stream<T> getElementsToMigrate(Configuration configuration,
				ConfigurationElementMigrator<T> migrator) {
			return configuration.getEntities(migrator.getElementType()).stream()
					.filter(this::isIncludedForMigration);
		}

		/**
		 * Whether the element lies within the context of the elements to migrate.
		 */
		boolean isIncludedForMigration(Object elementToTest) {
			// An element is included when its own context and the requested context intersect; an
			// empty intersection excludes it.
			return !this.elementsToMigrate.intersection(contextService.create(elementToTest)).isEmpty();
		}
	}

	@Inject
	ConfigurationMigrator(HubContextService contextService,
			Provider<TransactionAwareConfigurationServiceOperationContext> operationContext,
			ConfigurationDependencyService dependencyService, Set<ConfigurationElementMigrator<?>> elementMigrators) {
		this.contextService = contextService;
		this.operationContext = operationContext;
		this.dependencyService = dependencyService;
		this.elementMigrators = ImmutableSet.copyOf(elementMigrators);
		// Checked on the argument after copying; an empty set of migrators throws
		// IllegalArgumentException.
		Preconditions.checkArgument(!elementMigrators.isEmpty());
	}

	/**
	 * Migrate elements contained within the supplied context.
	 */
	void migrateElements(ProgressTracker progressTracker, Set<Object> configurationElements) {
		// Progress is sized by the number of requested elements and advanced by one for each
		// element a migrator records, including elements it left unchanged.
		try (Progress progress = progressTracker.start(configurationElements.size())) {
			MigrationState state = new MigrationState();
			ConfigurationElementProvider configurationElementProvider = new ConfigurationElementProvider(
					configurationElements);

			// since migrations can sometimes have dependencies, we iterate through the migrators multiple times
			// until no new elements are migrated
			int elementsAttempted = -1;
			// Starting at -1 forces a first pass, and the loop stops once a pass adds no new
			// original. For example, pass one records 3, pass two raises the count to 5, and pass
			// three adds none, so 5 equals 5 and the loop ends.
			while (elementsAttempted != state.elementCount()) {
				elementsAttempted = state.elementCount();

				// Migrators with @Order run in ascending order value, and those without come last;
				// ties are broken by simple class name. For example, @Order(1) B runs before
				// @Order(5) A, which runs before unannotated A and then unannotated C.
				elementMigrators.stream()
						// sort by order otherwise by class name
						.sorted(Comparator.comparing(order()).thenComparing(className()))
						.forEach(migrator -> migrate(progress, state, migrator, configurationElementProvider));
			}
		}
	}

	private <T> void migrate(Progress progress, MigrationState state, ConfigurationElementMigrator<T> migrator,
			ConfigurationElementProvider configurationElementProvider) {
		// Counts only pairs whose migrated version differs from the original, so elements recorded
		// as themselves never trigger a write.
		int originalChangedCount = state.changedCount(migrator);
		migrateElements(progress, state, migrator, configurationElementProvider);

		int newChangedCount = state.changedCount(migrator);
		boolean anyChanged = originalChangedCount != newChangedCount;

		// if any new elements were changed then write to configuration
		if (anyChanged) {
			// Issued at most once per migrator per pass, after every candidate of that migrator
			// has gone through the read.
			operationContext.get().write(new WriteMigratedElementsOperation<>(migrator, state));
		}
	}

	private <T> void migrateElements(Progress progress, MigrationState state, ConfigurationElementMigrator<T> migrator,
			ConfigurationElementProvider configurationElementProvider) {
		configurationElementProvider.migrateElements(migrator, element -> {

			// skip elements already migrated or with unmigrated dependencies that are still to be migrated
			if (state.isMigrated(migrator, element)
					|| hasUnmigratedDependencyWithinElementsToMigrate(element, state, configurationElementProvider)) {
				return;
			}

			Optional<T> migratedElement = migrator.migrate(element);
			// An empty result means the migrator leaves the element as it is; the element is still
			// recorded, mapped to itself, so it is not attempted again and counts towards
			// elementCount.
			if (migratedElement.isPresent()) {
				state.put(migrator, element, migratedElement.get());
			} else {
				// element not migratable
				state.put(migrator, element, element);
			}

			progress.incrementWorkCompleted(1);
		});
	}

	private boolean hasUnmigratedDependencyWithinElementsToMigrate(Object element, MigrationState state,
			ConfigurationElementProvider configurationElementProvider) {
		Set<Object> unmigratedDependencies = dependencyService.retrieveAllDependencies(element).stream()
				.filter(Predicates.not(state::isMigrated))
				.collect(Collectors.toSet());

		// Only unmigrated dependencies inside the requested context hold the element back;
		// dependencies outside it are never migrated in this run and so would otherwise block it
		// on every pass.
		return !unmigratedDependencies.isEmpty() && unmigratedDependencies.stream()
				.anyMatch(configurationElementProvider::isIncludedForMigration);
	}

	private Function<? super Object, ? extends String> className() {
		return migrator -> migrator.getClass().getSimpleName();
	}

	private Function<? super Object, ? extends Integer> order() {
		// Reads Spring's @Order from the migrator class itself; an unannotated migrator gets
		// Integer.MAX_VALUE, so it ties with @Order(Integer.MAX_VALUE) and falls through to the
		// name comparison.
		return migrator -> Optional.ofNullable(migrator.getClass().getAnnotation(Order.class)).map(Order::value)
				.orElse(Integer.MAX_VALUE);
	}

}
