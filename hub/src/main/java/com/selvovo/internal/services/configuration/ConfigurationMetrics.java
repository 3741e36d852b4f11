/*
 * Registers a gauge for each configuration type at metrics initialization. Each gauge reports how
 * many entries the persistence service for that type currently lists. Only a type that is itself
 * the least specific type for its configuration class gets a gauge. The gauge finds its
 * persistence service again on every read, so counts follow the live configuration and are not a
 * snapshot from registration time.
 */
package com.selvovo.internal.services.configuration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.lifecycle.MetricsLifecycle;
import com.selvovo.hub.scope.ApplicationScope;
import com.selvovo.metrics.Gauge;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationMetrics implements MetricsLifecycle {

    private final MetricsService metricsService;
    private final ConfigurationManagementService configurationManagementService;
    private final ConfigurationTypeService configurationTypes;

    @Inject
    public ConfigurationMetrics(MetricsService metricsService,
            @ApplicationScope ConfigurationManagementService configurationManagementService,
            ConfigurationTypeService configurationTypes) {
        this.metricsService = checkNotNull(metricsService);
        this.configurationManagementService = checkNotNull(configurationManagementService);
        this.configurationTypes = checkNotNull(configurationTypes);

    }

    @Override
    public void initialize() {
        // The filter compares by reference. It keeps a type only when the least specific type
        // resolved for its configuration class is that same instance; every other type gets no
        // gauge.
        configurationTypes.getTypes().stream().filter(
                c -> configurationTypes.getLeastSpecificConfigurationType(c.getConfigurationClass()) == c)
                .forEach(type -> {
                    // The metric name joins ConfigurationType with the configuration class's
                    // simple name. The anonymous gauge captures only the type and the management
                    // service, not a list.
                    metricsService.registerGauge(
                            MetricsName.name(ConfigurationType.class, type.getConfigurationClass().getSimpleName()),
                            new Gauge<Integer>() {
                                @Override
                                public Integer getValue() {
                                    // This lookup runs on every read rather than once at
                                    // registration, so each value reflects the persistence service
                                    // returned at that moment. Each read therefore costs a full
                                    // list() call.
                                    ConfigurationPersistenceService persistenceService = configurationManagementService
                                            .getConfigurationPersistenceService(type.getConfigurationClass());
                                    return persistenceService.list().size();
                                }
                            });
                });

    }

}
