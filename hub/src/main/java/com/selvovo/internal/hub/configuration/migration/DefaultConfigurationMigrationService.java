/*
 * Exposes configuration migration as a component: migrating given elements is handed to
 * ConfigurationMigrator, while listing gathers every configured entity whose type an injected
 * element migrator handles. The migrator set is copied at construction, and the transaction-aware
 * context is fetched only when listing.
 */
package com.selvovo.internal.hub.configuration.migration;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.spi.ConfigurationElementMigrator;
import com.selvovo.hub.configuration.spi.ConfigurationMigrationService;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.internal.hub.configuration.TransactionAwareConfigurationServiceOperationContext;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class DefaultConfigurationMigrationService implements ConfigurationMigrationService {

	private final ConfigurationMigrator configurationMigrator;

	private final Set<ConfigurationElementMigrator<?>> configurationElementMigrators;

	/**
	 * A Provider is held so each listing call looks up the current context instead of one fixed at
	 * construction.
	 */
	private final Provider<TransactionAwareConfigurationServiceOperationContext> operationContext;

	@Inject
	DefaultConfigurationMigrationService(ConfigurationMigrator configurationMigrator,
			Set<ConfigurationElementMigrator<?>> configurationElementMigrators,
			Provider<TransactionAwareConfigurationServiceOperationContext> operationContext) {
		this.configurationMigrator = configurationMigrator;
		// Snapshots the injected set so later changes to it are not seen here; Guava rejects null
		// elements.
		this.configurationElementMigrators = ImmutableSet.copyOf(configurationElementMigrators);
		this.operationContext = operationContext;
	}

	@Override
	public void migrateElements(ProgressTracker progressTracker, Set<Object> configurationElements) {
		configurationMigrator.migrateElements(progressTracker, configurationElements);
	}

	/**
	 * The bound receiver of the getEntities reference is evaluated once, when the pipeline is
	 * built; collecting into a set drops equal duplicates, and no migrators yields an empty set.
	 */
	@Override
	public Set<Object> getElementsWithMigrators() {
		// Reads the configuration once per mapped type and returns every entity of a type that has
		// a migrator, whether or not it needs changes.
		return configurationElementMigrators.stream()
				.map(ConfigurationElementMigrator::getElementType)
				.map(operationContext.get().read(c -> c)::getEntities)
				.flatMap(Collection::stream)
				.map(Object.class::cast)
				.collect(Collectors.toSet());
	}

}
