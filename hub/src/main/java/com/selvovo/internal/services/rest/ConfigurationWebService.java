/*
 * Serves REST endpoints for exporting and importing configuration and application state,
 * downloading usage reports, scheduling a configuration migration, computing element dependencies
 * and listing configuration types. Each zip download wraps an export call in a
 * StreamingResponseBody lambda and hands it to FileResponseCreator with a filename prefix. Three
 * of those prefixes come from makeFilenamePrefix, which appends the sanitized instance name from
 * hub settings to a base name and caps the length. Configuration import validates the body first
 * and then checks that the current user, if any, is an administrator before calling the import
 * service.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.hub.applicationstate.ApplicationStateService;
import com.selvovo.hub.auth.UserContext;
import com.selvovo.hub.auth.UserContextService;
import com.selvovo.hub.configuration.ConfigurationExportService;
import com.selvovo.hub.configuration.ConfigurationImportService;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.migration.process.ConfigurationMigrationProcessScheduler;
import com.selvovo.hub.http.JsonLiteral;
import com.selvovo.hub.http.error.UnauthorizedUserException;
import com.selvovo.hub.settings.HubSettings;
import com.selvovo.hub.settings.HubSettingsFields;
import com.selvovo.hub.settings.HubSettingsService;
import com.selvovo.hub.state.transfer.export.MigrationStateTransferExporter;
import com.selvovo.internal.services.rest.controllers.ConfigurationDependencyController;
import com.selvovo.services.rest.model.RestConfigurationDependencyModel;
import com.selvovo.services.rest.model.RestConfigurationType;
import com.selvovo.services.rest.model.WebServicePreconditions;
import com.selvovo.services.rest.model.api.RestConfigurationElementReference;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

/**
 * Web services for Tasktop configuration.
 * 
 */
@RestController
@RequestMapping(ConfigurationWebService.BASE_PATH)
public class ConfigurationWebService {
	/**
	 * Public because the ETag exclusion configuration reads it; changing it also changes which GET
	 * requests that exclusion covers.
	 */
	public static final String BASE_PATH = "/api/state";

	private static final String CONFIGURATION_IMPORT = "/configuration-import";
	/**
	 * Handlers map the relative forms; the public full-path constants give other code the complete
	 * URL.
	 */
	public static final String CONFIGURATION_IMPORT_PATH = BASE_PATH + CONFIGURATION_IMPORT;

	private static final String MIGRATE = "/migrate";
	public static final String MIGRATE_PATH = BASE_PATH + MIGRATE;

	private static final String TASKTOP_STATE_ZIP = "tasktop-state.zip";
	public static final String TASKTOP_STATE_PATH = BASE_PATH + "/" + TASKTOP_STATE_ZIP;
	/**
	 * Optional query parameter of the state zip export; when it is absent the export gets an empty
	 * Optional.
	 */
	public static final String FILTER_PAST_DAYS_PARAMETER = "pastDays";

	/**
	 * Applies to the whole prefix after the instance name is appended: with base
	 * "user-count-report" plus a hyphen (18 characters), at most 62 characters of instance name
	 * remain.
	 */
	private static final int MAX_FILENAME_PREFIX_LENGTH = 80; // characters

	static final String DEPENDENCIES_PATH = "/dependencies";
	static final String CONFIGURATION_TYPES_PATH = "/configuration-types";

	private final ConfigurationExportService configurationExportService;
	private final ConfigurationImportService configurationImportService;
	private final ApplicationStateService applicationStateExportService;
	private final MigrationStateTransferExporter migrationStateTransferExporter;
	private final ConfigurationDependencyController configurationDependencyController;
	private final ConfigurationTypeService configurationTypeService;
	private final ConfigurationMigrationProcessScheduler configurationMigrationProcessScheduler;
	private final HubSettingsService hubSettingsService;
	private final UserContextService userContextService;

	/**
	 * @return the exported configuration as JSON
	 */
	@GetMapping(path = "/configuration.json", produces = MediaType.APPLICATION_JSON_VALUE)
	public JsonLiteral serializeConfiguration(final HttpServletResponse response) {
		// An attachment disposition with no filename asks the browser to download the JSON rather
		// than show it inline.
		response.setHeader("Content-Disposition", "Attachment");
		return new JsonLiteral(configurationExportService.export());
	}

	/**
	 * Export file
	 * 
	 * @param request
	 *            the http request
	 * @param pastDays
	 *            optional number of past days to include
	 * @param response
	 *            the http response
	 * 
	 * @return the response
	 */
	@PostMapping(path = TASKTOP_STATE_ZIP)
	public StreamingResponseBody exportFile(final HttpServletRequest request,
			@RequestParam(name = FILTER_PAST_DAYS_PARAMETER, required = false) final Integer pastDays,
			final HttpServletResponse response) {
		// A null pastDays becomes Optional.empty(), so the service receives no day limit.
		final StreamingResponseBody stream = out -> applicationStateExportService.export(out,
				Optional.ofNullable(pastDays));
		// Unlike the other zip endpoints, this one also passes the request and returns the body to
		// Spring instead of writing it itself.
		return FileResponseCreator.getStreamingResponseForZipFile(makeFilenamePrefix("tasktop-state"), request,
				response, stream);
	}

	@GetMapping(path = "/customer-usage-report.zip")
	public void exportCustomerUsageReport(final HttpServletResponse response) {
		final StreamingResponseBody stream = out -> applicationStateExportService.exportCustomerUsageReport(out);
		FileResponseCreator.writeResponseForZipFile(makeFilenamePrefix("customer-usage-report"), response, stream);
	}

	@GetMapping(path = "/user-count-report.zip")
	public void exportUserCountReport(final HttpServletResponse response) {
		final StreamingResponseBody stream = out -> applicationStateExportService.exportUserCountReport(out);
		FileResponseCreator.writeResponseForZipFile(makeFilenamePrefix("user-count-report"), response, stream);
	}

	@GetMapping(path = "tasktop-upgrade-backup.zip", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	public void exportMigrationChangedArtifactsExport(final HttpServletResponse response) {
		// This download always uses a fixed filename; the instance name is not appended.
		final StreamingResponseBody stream = out -> migrationStateTransferExporter.generateAndExportFile(out);
		FileResponseCreator.writeResponseForZipFile("tasktop-upgrade-backup", response, stream);
	}

	/**
	 * Set the configuration
	 * 
	 * @param serializedConfiguration
	 *            JSON serialized configuration
	 */
	@PostMapping(CONFIGURATION_IMPORT)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void importConfiguration(
			@RequestBody(required = false) final String serializedConfiguration) {
		// The body is declared optional so a missing body reaches this check and gets its message,
		// and validation runs before the role check.
		WebServicePreconditions.validateNotNullOrEmpty(serializedConfiguration,
				"serializedConfiguration must not be null or empty");
		final Optional<UserContext> userContext = userContextService.getUser();
		// Import is refused only when a user context is present and lacks the administrator role;
		// with no user context the import goes ahead.
		if (userContext.isPresent() && !userContext.get().getUserRoles().isAdministrator()) {
			throw new UnauthorizedUserException("User must have administrator privileges to import configuration.");
		}
		configurationImportService.importConfiguration(serializedConfiguration);
	}

	/**
	 * Schedules a configuration migration
	 */
	@PostMapping(MIGRATE)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void migrateConfiguration() {
		// The endpoint only asks the scheduler and answers 204 with no body.
		configurationMigrationProcessScheduler.scheduleConfigurationMigration();
	}

	/**
	 * Returns the dependencies for the given element reference
	 */
	@PostMapping(DEPENDENCIES_PATH)
	public RestConfigurationDependencyModel getDependencies(
			@RequestBody(required = false) final RestConfigurationElementReference elementReference) {
		// The body is optional in the mapping so a missing reference is reported by this check
		// with its own message.
		WebServicePreconditions.validateNotNull(elementReference, "Must provide elementReference");
		return configurationDependencyController.computeDependencies(elementReference);
	}

	/**
	 * Return list of supported configuration types
	 */
	@GetMapping(CONFIGURATION_TYPES_PATH)
	public List<RestConfigurationType> getConfigurationTypes() {
		// Each type becomes a REST model holding just its id and label, in the order getTypes
		// returns.
		return configurationTypeService.getTypes().stream().map(
				t -> new RestConfigurationType(t.getId(), t.getTypeLabel())).collect(Collectors.toList());
	}

	/**
	 * Example: base "user-count-report" with instance name "My Hub #1" gives "My-Hub-#1", then
	 * "My-Hub-1" once characters other than letters, digits, underscore and hyphen are removed, so
	 * the result is "user-count-report-My-Hub-1" (26 characters). A name made only of removed
	 * characters leaves a trailing hyphen.
	 */
	private String makeFilenamePrefix(final String basePrefix) {
		final HubSettings settings = hubSettingsService.retrieveSettings();
		// When no instance name is set, the base prefix is returned unchanged.
		if (!settings.isAttributeEmpty(HubSettingsFields.INSTANCE_NAME)) {
			String updatedPrefix = basePrefix
					+ "-"
					+ settings.getAttributeChecked(HubSettingsFields.INSTANCE_NAME).replaceAll(" ", "-")
							.replaceAll("[^a-zA-Z0-9_\\-]", "");
			// Keeps the first 80 characters, so a long instance name is cut from its end.
			if (updatedPrefix.length() > MAX_FILENAME_PREFIX_LENGTH) {
				updatedPrefix = updatedPrefix.substring(0, MAX_FILENAME_PREFIX_LENGTH);
			}
			return updatedPrefix;
		}
		return basePrefix;
	}

	/**
	 * Being the only constructor, Spring uses it for injection without an annotation.
	 */
	ConfigurationWebService(final ConfigurationExportService configurationExportService,
			final ConfigurationImportService configurationImportService,
			final ApplicationStateService applicationStateExportService,
			final MigrationStateTransferExporter migrationStateTransferExporter,
			final ConfigurationDependencyController configurationDependencyController,
			final ConfigurationTypeService configurationTypeService,
			final ConfigurationMigrationProcessScheduler configurationMigrationProcessScheduler,
			final HubSettingsService hubSettingsService, final UserContextService userContextService) {
		this.configurationExportService = configurationExportService;
		this.configurationImportService = configurationImportService;
		this.applicationStateExportService = applicationStateExportService;
		this.migrationStateTransferExporter = migrationStateTransferExporter;
		this.configurationDependencyController = configurationDependencyController;
		this.configurationTypeService = configurationTypeService;
		this.configurationMigrationProcessScheduler = configurationMigrationProcessScheduler;
		this.hubSettingsService = hubSettingsService;
		this.userContextService = userContextService;
	}
}
