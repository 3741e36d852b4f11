/*
 * Registers ResourceFilterExclusion beans. Each bean pairs one filter kind with one HTTP method
 * and one path, so that the database driver and external database settings endpoints, plus a few
 * other API paths, remain reachable under the listed filter conditions. The kinds covered are
 * security not initialized, database availability, stopped hub, hosted deployment environment,
 * user permissions and license validation. Most paths come from the BASE_PATH constants of the two
 * web services, so moving those constants moves the exclusions with them. Because each bean names
 * a single method, an endpoint method that needs to bypass a filter requires its own bean for that
 * kind.
 */
package com.selvovo.internal.services.sql.rest;

import com.selvovo.services.rest.filters.HubResourceFilterKind;
import com.selvovo.services.rest.filters.ResourceFilterExclusion;
import com.selvovo.services.sql.rest.filters.SqlResourceFilterKind;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;

@Configuration
public class SqlRestResourceFilterExclusionsConfiguration {
    /*
     * The external database settings stay reachable while security is not initialized.
     */
    @Bean
    ResourceFilterExclusion externalDatabaseSettingsWebServiceGetSecurityNotInitialized() {
        return new ResourceFilterExclusion(HubResourceFilterKind.SECURITY_NOT_INITIALIZED, HttpMethod.GET,
                ExternalDatabaseSettingsWebService.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion externalDatabaseSettingsWebServicePostSecurityNotInitialized() {
        // Only GET and POST are excluded for this kind. A PUT to the settings path, which stores
        // settings, has no exclusion while security is not initialized.
        return new ResourceFilterExclusion(HubResourceFilterKind.SECURITY_NOT_INITIALIZED, HttpMethod.POST,
                ExternalDatabaseSettingsWebService.BASE_PATH);
    }

    /**
     * Allow querying user management if the database is unavailable.
     */
    @Bean
    ResourceFilterExclusion restEndpointUserManagementGetDatabaseAvailability() {
        // This path and /api/details are literals rather than constants, so they must be kept in
        // step by hand with the endpoints they name.
        return new ResourceFilterExclusion(SqlResourceFilterKind.DATABASE_AVAILABILITY, HttpMethod.GET,
                "/api/user-management");
    }

    @Bean
    ResourceFilterExclusion restEndpointHubDetailsDatabaseAvailability() {
        return new ResourceFilterExclusion(SqlResourceFilterKind.DATABASE_AVAILABILITY, HttpMethod.GET,
                "/api/details");
    }

    @Bean
    ResourceFilterExclusion externalDatabaseSettingsWebServiceGetDatabaseAvailability() {
        // Under database availability, GET, POST and PUT on the settings path are all excluded, so
        // the settings can be read and written while the database is unreachable.
        return new ResourceFilterExclusion(SqlResourceFilterKind.DATABASE_AVAILABILITY, HttpMethod.GET,
                ExternalDatabaseSettingsWebService.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion externalDatabaseSettingsWebServicePostDatabaseAvailability() {
        return new ResourceFilterExclusion(SqlResourceFilterKind.DATABASE_AVAILABILITY, HttpMethod.POST,
                ExternalDatabaseSettingsWebService.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion externalDatabaseSettingsWebServicePutDatabaseAvailability() {
        return new ResourceFilterExclusion(SqlResourceFilterKind.DATABASE_AVAILABILITY, HttpMethod.PUT,
                ExternalDatabaseSettingsWebService.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion databaseDriverWebServiceGetDatabaseAvailability() {
        // The driver path has GET and POST excluded for database availability, but not DELETE.
        return new ResourceFilterExclusion(SqlResourceFilterKind.DATABASE_AVAILABILITY, HttpMethod.GET,
                DatabaseDriverWebService.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion databaseDriverWebServicePostDatabaseAvailability() {
        return new ResourceFilterExclusion(SqlResourceFilterKind.DATABASE_AVAILABILITY, HttpMethod.POST,
                DatabaseDriverWebService.BASE_PATH);
    }

    /*
     * Allow modifications of the database settings in a stopped Hub.
     */
    @Bean
    ResourceFilterExclusion externalDatabaseSettingsWebServiceStoppedHub() {
        // A stopped hub gets only this POST exclusion. GET and PUT on the settings path have no
        // exclusion of this kind.
        return new ResourceFilterExclusion(HubResourceFilterKind.STOPPED_HUB, HttpMethod.POST,
                ExternalDatabaseSettingsWebService.BASE_PATH);
    }

    /*
     * Access to the database driver details is allowed in a hosted environment.
     */
    @Bean
    ResourceFilterExclusion databaseDriverWebServiceGetHostedDeploymentEnvironment() {
        // In a hosted environment the driver path has GET, POST and DELETE excluded, and the
        // settings path below has GET, PUT and POST excluded.
        return new ResourceFilterExclusion(HubResourceFilterKind.HOSTED_DEPLOYMENT_ENVIRONMENT, HttpMethod.GET,
                DatabaseDriverWebService.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion databaseDriverWebServicePostHostedDeploymentEnvironment() {
        return new ResourceFilterExclusion(HubResourceFilterKind.HOSTED_DEPLOYMENT_ENVIRONMENT, HttpMethod.POST,
                DatabaseDriverWebService.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion databaseDriverWebServiceDeleteHostedDeploymentEnvironment() {
        return new ResourceFilterExclusion(HubResourceFilterKind.HOSTED_DEPLOYMENT_ENVIRONMENT, HttpMethod.DELETE,
                DatabaseDriverWebService.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion externalDatabaseSettingsWebServiceGetHostedDeploymentEnvironment() {
        return new ResourceFilterExclusion(HubResourceFilterKind.HOSTED_DEPLOYMENT_ENVIRONMENT, HttpMethod.GET,
                ExternalDatabaseSettingsWebService.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion externalDatabaseSettingsWebServicePutHostedDeploymentEnvironment() {
        return new ResourceFilterExclusion(HubResourceFilterKind.HOSTED_DEPLOYMENT_ENVIRONMENT, HttpMethod.PUT,
                ExternalDatabaseSettingsWebService.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion externalDatabaseSettingsWebServicePostHostedDeploymentEnvironment() {
        return new ResourceFilterExclusion(HubResourceFilterKind.HOSTED_DEPLOYMENT_ENVIRONMENT, HttpMethod.POST,
                ExternalDatabaseSettingsWebService.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion databaseDriverWebServicePostUserPermissions() {
        // The user permissions exclusions list only POST and DELETE on the driver path and PUT and
        // POST on the settings path. GET is not excluded for this kind on either path.
        return new ResourceFilterExclusion(HubResourceFilterKind.USER_PERMISSIONS, HttpMethod.POST,
                DatabaseDriverWebService.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion databaseDriverWebServiceDeleteUserPermissions() {
        return new ResourceFilterExclusion(HubResourceFilterKind.USER_PERMISSIONS, HttpMethod.DELETE,
                DatabaseDriverWebService.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion externalDatabaseSettingsWebServicePutUserPermissions() {
        return new ResourceFilterExclusion(HubResourceFilterKind.USER_PERMISSIONS, HttpMethod.PUT,
                ExternalDatabaseSettingsWebService.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion externalDatabaseSettingsWebServicePostUserPermissions() {
        return new ResourceFilterExclusion(HubResourceFilterKind.USER_PERMISSIONS, HttpMethod.POST,
                ExternalDatabaseSettingsWebService.BASE_PATH);
    }

    @Bean
    ResourceFilterExclusion externalDatabaseSettingsWebServiceLicenseValidation() {
        // License validation has a single exclusion: GET on the settings path.
        return new ResourceFilterExclusion(HubResourceFilterKind.LICENSE_VALIDATION, HttpMethod.GET,
                ExternalDatabaseSettingsWebService.BASE_PATH);
    }
}
