/*
 * Declares Spring beans that each pair one resource filter kind with GET on one health base path,
 * listing both health endpoints as exclusions for those filters. The internal /api/health path is
 * listed under four kinds and the public /api/v1/health path under three, with no
 * LICENSE_VALIDATION entry for the public path. Each path is listed on its own because the public
 * controller reaches HealthCheckWebService through a direct method call, not through a request to
 * /api/health.
 */
package com.selvovo.internal.hub.health.rest;

import com.selvovo.internal.hub.health.rest.publicapi.HealthCheckApiPaths;
import com.selvovo.services.rest.filters.HubResourceFilterKind;
import com.selvovo.services.rest.filters.ResourceFilterExclusion;
import com.selvovo.services.sql.rest.filters.SqlResourceFilterKind;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;

@Configuration
public class HealthRestResourceFilterExclusionsConfiguration {

    @Bean
    ResourceFilterExclusion healthCheckWebServiceInitializationInProgress() {
        // Using the controller's constant keeps the exclusion path in step with its
        // @RequestMapping value.
        return new ResourceFilterExclusion(HubResourceFilterKind.INITIALIZATION_IN_PROGRESS, HttpMethod.GET,
                HealthCheckWebService.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion healthCheckWebServiceSecurityNotInitialized() {
        return new ResourceFilterExclusion(HubResourceFilterKind.SECURITY_NOT_INITIALIZED, HttpMethod.GET,
                HealthCheckWebService.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion healthCheckWebServiceDatabaseAvailability() {
        return new ResourceFilterExclusion(SqlResourceFilterKind.DATABASE_AVAILABILITY, HttpMethod.GET,
                HealthCheckWebService.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion healthCheckWebServiceLicenseValidation() {
        return new ResourceFilterExclusion(HubResourceFilterKind.LICENSE_VALIDATION, HttpMethod.GET,
                HealthCheckWebService.BASE_PATH);
    }

    /**
     * This uses HealthCheckApiPaths.BASE_PATH, the same constant the public controller maps,
     * rather than a literal.
     */
    @Bean
    ResourceFilterExclusion healthCheckApiInitializationInProgress() {
        return new ResourceFilterExclusion(HubResourceFilterKind.INITIALIZATION_IN_PROGRESS, HttpMethod.GET,
                HealthCheckApiPaths.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion healthCheckApiSecurityNotInitialized() {
        return new ResourceFilterExclusion(HubResourceFilterKind.SECURITY_NOT_INITIALIZED, HttpMethod.GET,
                HealthCheckApiPaths.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion healthCheckApiDatabaseAvailability() {
        return new ResourceFilterExclusion(SqlResourceFilterKind.DATABASE_AVAILABILITY, HttpMethod.GET,
                HealthCheckApiPaths.BASE_PATH);
    }
}
