/*
 * Declares the HealthCheckRegistry bean that the initializer service fills with the named checks,
 * placed in the project's RefreshOnApplicationRestart scope.
 */
package com.selvovo.internal.hub.health;

import com.codahale.metrics.health.HealthCheckRegistry;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class HealthCheckRegistryConfiguration {

    @Bean
    @RefreshOnApplicationRestart
    public HealthCheckRegistry healthCheckRegistry() {
        return new HealthCheckRegistry();
    }
}
