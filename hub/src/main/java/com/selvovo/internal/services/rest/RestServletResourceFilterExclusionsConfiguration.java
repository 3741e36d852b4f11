/*
 * Builds the fixed set of ResourceFilterExclusion entries that this Spring configuration exposes
 * for the hub's REST servlet. Each @Bean method returns one entry that pairs a
 * HubResourceFilterKind, or the ALL kind, with one HTTP method and one path. The entries share no
 * state and no method calls another, so the order in which Spring creates them does not matter.
 * The same path and method can appear under several kinds, because each entry names only its own
 * kind. Code that collects ResourceFilterExclusion beans from the context receives every entry
 * below.
 */
package com.selvovo.internal.services.rest;

import static com.selvovo.services.rest.filters.HubResourceFilterKind.CONFIGURATION_TRANSACTION;
import static com.selvovo.services.rest.filters.HubResourceFilterKind.HOSTED_DEPLOYMENT_ENVIRONMENT;
import static com.selvovo.services.rest.filters.HubResourceFilterKind.INITIALIZATION_IN_PROGRESS;
import static com.selvovo.services.rest.filters.HubResourceFilterKind.LICENSE_VALIDATION;
import static com.selvovo.services.rest.filters.HubResourceFilterKind.SECURITY_NOT_INITIALIZED;
import static com.selvovo.services.rest.filters.HubResourceFilterKind.UNAUTHORIZED_USER;
import static com.selvovo.services.rest.filters.HubResourceFilterKind.USER_PERMISSIONS;
import static com.selvovo.services.rest.filters.ResourceFilterKind.AllResourceFilterKind.ALL;

import com.selvovo.services.rest.filters.ResourceFilterExclusion;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;

@Configuration
public class RestServletResourceFilterExclusionsConfiguration {

	/**
	 * The SECURITY_NOT_INITIALIZED entries run through the state-archive entry further down. All
	 * are GET except POST and PUT on /api/security-states, so that path is listed under three
	 * methods for this kind.
	 */
	@Bean
	ResourceFilterExclusion securityWebServiceSecurityNotInitialized() {
		return new ResourceFilterExclusion(SECURITY_NOT_INITIALIZED, HttpMethod.GET, "/api/security-states");
	}

	@Bean
	ResourceFilterExclusion hubSettingsWebServiceSecurityNotInitialized() {
		return new ResourceFilterExclusion(SECURITY_NOT_INITIALIZED, HttpMethod.GET, "/api/settings");
	}

	@Bean
	ResourceFilterExclusion applicationErrorWebServiceSecurityNotInitialized() {
		return new ResourceFilterExclusion(SECURITY_NOT_INITIALIZED, HttpMethod.GET, "/api/errors");
	}

	@Bean
	ResourceFilterExclusion licenseWebServiceSecurityNotInitialized() {
		return new ResourceFilterExclusion(SECURITY_NOT_INITIALIZED, HttpMethod.GET, "/api/licenses");
	}

	@Bean
	ResourceFilterExclusion userManagementWebServiceSecurityNotInitialized() {
		return new ResourceFilterExclusion(SECURITY_NOT_INITIALIZED, HttpMethod.GET, "/api/user-management");
	}

	@Bean
	ResourceFilterExclusion hubDetailsWebServiceSecurityNotInitialized() {
		return new ResourceFilterExclusion(SECURITY_NOT_INITIALIZED, HttpMethod.GET, "/api/details");
	}

	@Bean
	ResourceFilterExclusion brandingWebServiceSecurityNotInitialized() {
		return new ResourceFilterExclusion(SECURITY_NOT_INITIALIZED, HttpMethod.GET, "/api/branding");
	}

	/**
	 * POST and PUT on the security-states path are separate beans from the GET above, since the
	 * constructor takes a single HttpMethod and one entry covers only that method.
	 */
	@Bean
	ResourceFilterExclusion securityWebServicePostSecurityNotInitialized() {
		return new ResourceFilterExclusion(SECURITY_NOT_INITIALIZED, HttpMethod.POST, "/api/security-states");
	}

	@Bean
	ResourceFilterExclusion securityWebServicePutSecurityNotInitialized() {
		return new ResourceFilterExclusion(SECURITY_NOT_INITIALIZED, HttpMethod.PUT, "/api/security-states");
	}

	@Bean
	ResourceFilterExclusion hubInitializationWebServiceSecurityNotInitialized() {
		return new ResourceFilterExclusion(SECURITY_NOT_INITIALIZED, HttpMethod.GET, "/api/initialization");
	}

	/**
	 * This is the last SECURITY_NOT_INITIALIZED entry. It names a single archive file under
	 * /api/state, and no other kind lists this GET path.
	 */
	@Bean
	ResourceFilterExclusion configurationWebServiceSecurityNotInitialized() {
		return new ResourceFilterExclusion(SECURITY_NOT_INITIALIZED, HttpMethod.GET, "/api/state/tasktop-state.zip");
	}

	/**
	 * This is the only HOSTED_DEPLOYMENT_ENVIRONMENT entry. The same PUT on /api/details is listed
	 * again under USER_PERMISSIONS below, and each entry applies only to its own kind.
	 */
	@Bean
	ResourceFilterExclusion hubDetailsWebServiceHostedDeploymentEnvironment() {
		return new ResourceFilterExclusion(HOSTED_DEPLOYMENT_ENVIRONMENT, HttpMethod.PUT, "/api/details");
	}

	/**
	 * The USER_PERMISSIONS entries cover only POST, PUT and DELETE, never GET. Several paths
	 * appear with two or three methods, each as its own bean; for example, /api/security-states
	 * has DELETE, PUT and POST.
	 */
	@Bean
	ResourceFilterExclusion integrationArtifactEventWebServiceUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.POST, "/api/integration-artifact-event");
	}

	@Bean
	ResourceFilterExclusion securityWebServiceDeleteUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.DELETE, "/api/security-states");
	}

	@Bean
	ResourceFilterExclusion securityWebServicePutUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.PUT, "/api/security-states");
	}

	@Bean
	ResourceFilterExclusion securityWebServiceUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.POST, "/api/security-states");
	}

	@Bean
	ResourceFilterExclusion licenseWebServiceUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.POST, "/api/licenses");
	}

	@Bean
	ResourceFilterExclusion hubDetailsWebServiceUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.PUT, "/api/details");
	}

	@Bean
	ResourceFilterExclusion artifactAssociationImportWebServiceDeleteUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.DELETE, "/api/artifact-associations");
	}

	@Bean
	ResourceFilterExclusion artifactAssociationImportWebServicePostUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.POST, "/api/artifact-associations");
	}

	@Bean
	ResourceFilterExclusion migrationStateTransferImportWebServiceDeleteUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.DELETE, "/api/import-artifact-state");
	}

	@Bean
	ResourceFilterExclusion migrationStateTransferImportWebServicePostUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.POST, "/api/import-artifact-state");
	}

	/**
	 * Both /api/state entries here are POST; the GET download under /api/state appears only under
	 * SECURITY_NOT_INITIALIZED.
	 */
	@Bean
	ResourceFilterExclusion configurationWebServiceMigrateUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.POST, "/api/state/migrate");
	}

	@Bean
	ResourceFilterExclusion configurationWebServiceImportUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.POST, "/api/state/configuration-import");
	}

	@Bean
	ResourceFilterExclusion applicationErrorWebServiceUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.DELETE, "/api/errors");
	}

	/**
	 * The /api/key-value-store and /api/scripts paths and the /api/v1 paths below are distinct
	 * strings, so each one needs its own POST and PUT entries.
	 */
	@Bean
	ResourceFilterExclusion keyValueWebServicePostUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.POST, "/api/key-value-store");
	}

	@Bean
	ResourceFilterExclusion keyValueStoreWebServicePutUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.PUT, "/api/key-value-store");
	}

	@Bean
	ResourceFilterExclusion extensionsWebServicePostUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.POST, "/api/scripts");
	}

	@Bean
	ResourceFilterExclusion extensionsWebServicePutUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.PUT, "/api/scripts");
	}

	@Bean
	ResourceFilterExclusion keyValueStoreApiWebServicePostUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.POST, "/api/v1/key-value-stores");
	}

	@Bean
	ResourceFilterExclusion keyValueStoreApiWebServicePutUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.PUT, "/api/v1/key-value-stores");
	}

	@Bean
	ResourceFilterExclusion extensionsApiWebServicePostUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.POST, "/api/v1/extensions");
	}

	@Bean
	ResourceFilterExclusion extensionsApiWebServicePutUserPermissions() {
		return new ResourceFilterExclusion(USER_PERMISSIONS, HttpMethod.PUT, "/api/v1/extensions");
	}

	/**
	 * The UNAUTHORIZED_USER entries are four GET paths: branding, initialization, details and
	 * user-management. Each of these is also listed under LICENSE_VALIDATION,
	 * INITIALIZATION_IN_PROGRESS and CONFIGURATION_TRANSACTION.
	 */
	@Bean
	ResourceFilterExclusion brandingWebServiceUnauthorizedUser() {
		return new ResourceFilterExclusion(UNAUTHORIZED_USER, HttpMethod.GET, "/api/branding");
	}

	@Bean
	ResourceFilterExclusion hubInitializationWebServiceUnauthorizedUser() {
		return new ResourceFilterExclusion(UNAUTHORIZED_USER, HttpMethod.GET, "/api/initialization");
	}

	@Bean
	ResourceFilterExclusion hubDetailsWebServiceUnauthorizedUser() {
		return new ResourceFilterExclusion(UNAUTHORIZED_USER, HttpMethod.GET, "/api/details");
	}

	@Bean
	ResourceFilterExclusion userManagementWebServiceUnauthorizedUser() {
		return new ResourceFilterExclusion(UNAUTHORIZED_USER, HttpMethod.GET, "/api/user-management");
	}

	/**
	 * The LICENSE_VALIDATION entries list seven GET paths, plus POST on /api/licenses and POST and
	 * PUT on /api/security-states.
	 */
	@Bean
	ResourceFilterExclusion licenseWebServiceGetLicenseValidation() {
		return new ResourceFilterExclusion(LICENSE_VALIDATION, HttpMethod.GET, "/api/licenses");
	}

	@Bean
	ResourceFilterExclusion licenseWebServicePostLicenseValidation() {
		return new ResourceFilterExclusion(LICENSE_VALIDATION, HttpMethod.POST, "/api/licenses");
	}

	@Bean
	ResourceFilterExclusion hubDetailsWebServiceLicenseValidation() {
		return new ResourceFilterExclusion(LICENSE_VALIDATION, HttpMethod.GET, "/api/details");
	}

	@Bean
	ResourceFilterExclusion userManagementWebServiceLicenseValidation() {
		return new ResourceFilterExclusion(LICENSE_VALIDATION, HttpMethod.GET, "/api/user-management");
	}

	@Bean
	ResourceFilterExclusion brandingWebServiceLicenseValidation() {
		return new ResourceFilterExclusion(LICENSE_VALIDATION, HttpMethod.GET, "/api/branding");
	}

	@Bean
	ResourceFilterExclusion securityWebServiceGetLicenseValidation() {
		return new ResourceFilterExclusion(LICENSE_VALIDATION, HttpMethod.GET, "/api/security-states");
	}

	@Bean
	ResourceFilterExclusion securityWebServicePostLicenseValidation() {
		return new ResourceFilterExclusion(LICENSE_VALIDATION, HttpMethod.POST, "/api/security-states");
	}

	@Bean
	ResourceFilterExclusion securityWebServicePutLicenseValidation() {
		return new ResourceFilterExclusion(LICENSE_VALIDATION, HttpMethod.PUT, "/api/security-states");
	}

	@Bean
	ResourceFilterExclusion hubSettingsWebServiceLicenseValidation() {
		return new ResourceFilterExclusion(LICENSE_VALIDATION, HttpMethod.GET, "/api/settings");
	}

	@Bean
	ResourceFilterExclusion hubInitializationWebServiceLicenseValidation() {
		return new ResourceFilterExclusion(LICENSE_VALIDATION, HttpMethod.GET, "/api/initialization");
	}

	/**
	 * The INITIALIZATION_IN_PROGRESS entries repeat the four UNAUTHORIZED_USER paths and add GET
	 * on /api/migration-status, which no other kind lists.
	 */
	@Bean
	ResourceFilterExclusion hubDetailsWebServiceInitializationInProgress() {
		return new ResourceFilterExclusion(INITIALIZATION_IN_PROGRESS, HttpMethod.GET, "/api/details");
	}

	@Bean
	ResourceFilterExclusion userManagementWebServiceInitializationInProgress() {
		return new ResourceFilterExclusion(INITIALIZATION_IN_PROGRESS, HttpMethod.GET, "/api/user-management");
	}

	@Bean
	ResourceFilterExclusion brandingWebServiceInitializationInProgress() {
		return new ResourceFilterExclusion(INITIALIZATION_IN_PROGRESS, HttpMethod.GET, "/api/branding");
	}

	@Bean
	ResourceFilterExclusion hubInitializationWebServiceInitializationInProgress() {
		return new ResourceFilterExclusion(INITIALIZATION_IN_PROGRESS, HttpMethod.GET, "/api/initialization");
	}

	@Bean
	ResourceFilterExclusion migrationStatusWebServiceInitializationInProgress() {
		return new ResourceFilterExclusion(INITIALIZATION_IN_PROGRESS, HttpMethod.GET, "/api/migration-status");
	}

	/**
	 * The CONFIGURATION_TRANSACTION entries are exactly the four GET paths of the
	 * UNAUTHORIZED_USER group.
	 */
	@Bean
	ResourceFilterExclusion hubInitializationWebServiceConfigurationTransaction() {
		return new ResourceFilterExclusion(CONFIGURATION_TRANSACTION, HttpMethod.GET, "/api/initialization");
	}

	@Bean
	ResourceFilterExclusion hubDetailsWebServiceConfigurationTransaction() {
		return new ResourceFilterExclusion(CONFIGURATION_TRANSACTION, HttpMethod.GET, "/api/details");
	}

	@Bean
	ResourceFilterExclusion userManagementWebServiceConfigurationTransaction() {
		return new ResourceFilterExclusion(CONFIGURATION_TRANSACTION, HttpMethod.GET, "/api/user-management");
	}

	@Bean
	ResourceFilterExclusion brandingWebServiceConfigurationTransaction() {
		return new ResourceFilterExclusion(CONFIGURATION_TRANSACTION, HttpMethod.GET, "/api/branding");
	}

	/**
	 * Entries from here on use the ALL kind instead of a single HubResourceFilterKind. The first
	 * three pass an explicit boolean as a fourth argument, while the last two use the
	 * three-argument constructor.
	 */
	@Bean
	ResourceFilterExclusion staticResourceIndexHtml() {
		return new ResourceFilterExclusion(ALL, HttpMethod.GET, "/index.html", false);
	}

	/**
	 * Differs from the GET root entry below in its method and in its fourth argument, which is
	 * true here and false there.
	 */
	@Bean
	ResourceFilterExclusion headResourceRoot() {
		return new ResourceFilterExclusion(ALL, HttpMethod.HEAD, "/", true);
	}

	@Bean
	ResourceFilterExclusion staticResourceRoot() {
		return new ResourceFilterExclusion(ALL, HttpMethod.GET, "/", false);
	}

	@Bean
	ResourceFilterExclusion staticResourceAssets() {
		return new ResourceFilterExclusion(ALL, HttpMethod.GET, "/assets");
	}

	@Bean
	ResourceFilterExclusion springActuatorExclusion() {
		return new ResourceFilterExclusion(ALL, HttpMethod.GET, "/actuator");
	}
}
