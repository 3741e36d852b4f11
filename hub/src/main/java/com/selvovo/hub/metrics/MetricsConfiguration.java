package com.selvovo.hub.metrics;

import com.codahale.metrics.MetricRegistry;
import com.selvovo.internal.hub.metrics.LongLivingResource;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.dropwizard.DropwizardMetricsService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Metrics configuration.
 *
 */
@Configuration
public class MetricsConfiguration {

    /**
     * Registry that lives as long as the application; records the initialization time when created.
     */
    @Bean
    @LongLivingResource
    public MetricRegistry longLivingMetricsRegistry(MetricsInitialization metricsInitialization) {
        // This runs before the registry is created, so the registry time and the Tasktop metrics
        // time both start at this same instant.
        metricsInitialization.metricsInitialized();
        return new MetricRegistry();
    }

    /**
     * Generic metrics service.
     */
    @Bean
    public MetricsService metricsService(MetricRegistry metricsRegistry) {
        // Callers record metrics through MetricsService, backed by the injected Dropwizard
        // registry.
        return new DropwizardMetricsService(metricsRegistry);
    }
}
