/*
 * Registers migration gauges when initialize runs. One string gauge reports the name of the
 * overall configuration migration status. For each of two per-integration statuses, configuration
 * migration and persistence store migration, one counting gauge is registered per ProcessStatus
 * value. Every gauge queries its provider at each read, so values follow the current state rather
 * than the state at registration.
 */
package com.selvovo.internal.hub.migration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.migration.process.ConfigurationMigrationStatusProvider;
import com.selvovo.hub.executor.ProcessStatus;
import com.selvovo.hub.lifecycle.MetricsLifecycle;
import com.selvovo.hub.migration.IntegrationMigrationStatusProvider;
import com.selvovo.hub.migration.IntegrationMigrationStatusProvider.IntegrationMigrationStatus;
import com.selvovo.metrics.Gauge;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class MigrationMetricsLifecycle implements MetricsLifecycle {

    private static final MetricsName METRICS_BASE = MetricsName.name(MigrationMetricsLifecycle.class);
    static final MetricsName CONFIGURATION_MIGRATION = MetricsName.name(METRICS_BASE, "overallConfigurationMigrationStatus");
    static final MetricsName INTEGRATION_CONFIGURATION_MIGRATION = MetricsName.name(METRICS_BASE, "integrationConfigurationMigration");
    static final MetricsName INTEGRATION_PERSISTENCE_STORE_MIGRATION = MetricsName.name(METRICS_BASE, "integrationPersistenceStoreMigration");

    /**
     * Counts integrations whose extracted status equals statusOfInterest. It is an inner class so
     * it can reach the enclosing integrationMigrationStatusProvider.
     */
    private class ProcessStatusGauge implements Gauge<Long> {

        private final Function<IntegrationMigrationStatus, ProcessStatus> specificStatusExtractor;
        private final ProcessStatus statusOfInterest;

        ProcessStatusGauge(Function<IntegrationMigrationStatus, ProcessStatus> specificStatusExtractor,
                           ProcessStatus statusOfInterest) {
            this.specificStatusExtractor = Preconditions.checkNotNull(specificStatusExtractor);
            this.statusOfInterest = Preconditions.checkNotNull(statusOfInterest);
        }

        @Override
        public Long getValue() {
            // For example, if two integrations are in one status and a third is in another, the
            // first status's gauge reads 2, the second reads 1 and every other status reads 0.
            return integrationMigrationStatusProvider.getStatusByIntegration().values().stream()
                    .map(specificStatusExtractor)
                    .filter(statusOfInterest::equals)
                    .count();
        }

    }

    private final MetricsService metricsService;
    private final IntegrationMigrationStatusProvider integrationMigrationStatusProvider;
    private final ConfigurationMigrationStatusProvider configurationMigrationStatusProvider;

    @Inject
    MigrationMetricsLifecycle(MetricsService metricsService,
                              IntegrationMigrationStatusProvider integrationMigrationStatusProvider,
                              ConfigurationMigrationStatusProvider configurationMigrationStatusProvider) {
        this.metricsService = metricsService;
        this.integrationMigrationStatusProvider = integrationMigrationStatusProvider;
        this.configurationMigrationStatusProvider = configurationMigrationStatusProvider;
    }

    @Override
    public void initialize() {
        // The status is fetched and converted with name() on each read; this gauge is registered
        // without the 30-second duration the per-status gauges get.
        Gauge<String> configurationMigrationGauge = createGauge(() -> getConfigurationMigrationProcessStatus().name());
        metricsService.registerGauge(CONFIGURATION_MIGRATION, configurationMigrationGauge);

        registerProcessGauges(INTEGRATION_CONFIGURATION_MIGRATION, IntegrationMigrationStatus::getConfigurationMigrationStatus);
        registerProcessGauges(INTEGRATION_PERSISTENCE_STORE_MIGRATION, IntegrationMigrationStatus::getPersistenceStoreMigrationStatus);
    }

    private ProcessStatus getConfigurationMigrationProcessStatus() {
        return configurationMigrationStatusProvider.get().getStatus();
    }

    private void registerProcessGauges(MetricsName baseName,
                                       Function<IntegrationMigrationStatus, ProcessStatus> specificStatusExtractor) {
        // One gauge per ProcessStatus constant, named from the base name and the constant's
        // name(), and registered with a 30-second duration.
        Arrays.stream(ProcessStatus.values())
                .forEach(status -> {
                    ProcessStatusGauge gauge = new ProcessStatusGauge(specificStatusExtractor, status);
                    metricsService.registerGauge(MetricsName.name(baseName, status.name()), gauge, 30L, TimeUnit.SECONDS);
                });
    }

    private Gauge<String> createGauge(Supplier<String> supplier) {
        // Anonymous adapter that delegates each read to the supplier.
        return new Gauge<String>() {

            @Override
            public String getValue() {
                return supplier.get();
            }

        };
    }

}
