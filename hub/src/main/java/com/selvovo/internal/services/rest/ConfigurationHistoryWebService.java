/*
 * Serves the REST endpoints for browsing, exporting and re-importing stored configuration delta
 * records. The list endpoint and the filtered zip export accept the same query parameters: list
 * passes them straight to the history controller, while export first has the controller build a
 * storage filter and then streams a zip produced by the delta exporter. The upload endpoints form
 * a flow keyed by an uploadId path variable: upload a zip, list or inspect its records, import
 * them, download selected entries as a failed-import zip, and delete the upload. The class keeps
 * no mutable state beyond its five final collaborators.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageFilter;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageService;
import com.selvovo.hub.configuration.transfer.ConfigurationDeltaExporter;
import com.selvovo.hub.configuration.transfer.ConfigurationDeltaImportResult;
import com.selvovo.hub.configuration.transfer.ConfigurationDeltaImporter;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
import com.selvovo.internal.services.rest.controllers.ConfigurationHistoryController;
import com.selvovo.services.rest.model.RestConfigurationHistoryRecord;
import com.selvovo.services.rest.model.RestConfigurationHistoryRecordPage;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

/**
 * Web service for retrieving configuration delta history
 */
@RestController
@RequestMapping(ConfigurationHistoryWebService.BASE_PATH)
public class ConfigurationHistoryWebService {

	/**
	 * Package-private so sibling classes in this package can use it; the sub-path constants below
	 * are relative to it.
	 */
	static final String BASE_PATH = "/api/configuration-history";
	static final String USERNAMES = "/usernames";
	static final String HAS_UNKNOWN_USER = "/has-unknown-user";
	static final String IMPORT_OPTIONS = "/import-options";

	/**
	 * Defaults are strings because the annotation's defaultValue takes a String; Spring converts
	 * them to int, so a request with no paging gets offset 0 and 10 records.
	 */
	private static final String OFFSET_DEFAULT = "0";
	private static final String PAGESIZE_DEFAULT = "10";
	/**
	 * The filter parameter names are shared by list and the GET export, so a client can send the
	 * same query string to either endpoint.
	 */
	private static final String OFFSET_PARAMETER = "offset";
	private static final String PAGESIZE_PARAMETER = "pageSize";
	private static final String SEARCH_TEXT_PARAMETER = "searchText";
	private static final String USER_PARAMETER = "user";
	private static final String UNKNOWN_USER_PARAMETER = "withUnknownUser";
	private static final String START_DATE_PARAMETER = "startDate";
	private static final String END_DATE_PARAMETER = "endDate";
	private static final String IMPORT_PARAMETER = "import";
	private static final String WITH_NO_IMPORT_PARAMETER = "withNoImport";
	private static final String WITH_IMPORT_PARAMETER = "withImport";

	private final ConfigurationHistoryController configurationHistoryController;
	private final ConfigurationDeltaStorageService configurationDeltaStorageService;
	private final ConfigurationDeltaExporter configurationDeltaExporter;
	private final ConfigurationDeltaImporter configurationDeltaImporter;
	private final DeploymentEnvironmentService environmentService;

	/**
	 * Constructor injection keeps every collaborator final and set exactly once.
	 */
	@Inject
	ConfigurationHistoryWebService(final ConfigurationHistoryController configurationHistoryController,
			final ConfigurationDeltaStorageService configurationDeltaStorageService,
			final ConfigurationDeltaExporter configurationDeltaExporter,
			final ConfigurationDeltaImporter configurationDeltaImporter,
			final DeploymentEnvironmentService environmentService) {
		this.configurationHistoryController = configurationHistoryController;
		this.configurationDeltaStorageService = configurationDeltaStorageService;
		this.configurationDeltaExporter = configurationDeltaExporter;
		this.configurationDeltaImporter = configurationDeltaImporter;
		this.environmentService = environmentService;
	}

	/**
	 * The primitive boolean flags are optional with no default; Spring binds a missing boolean as
	 * false, so a request with no withUnknownUser, withNoImport or withImport parameter treats all
	 * three as off.
	 */
	@GetMapping
	public RestConfigurationHistoryRecordPage list(
			@RequestParam(name = OFFSET_PARAMETER, required = false, defaultValue = OFFSET_DEFAULT) final int offset,
			@RequestParam(name = PAGESIZE_PARAMETER, required = false, defaultValue = PAGESIZE_DEFAULT) final int pageSize,
			@Nullable @RequestParam(name = SEARCH_TEXT_PARAMETER, required = false) final String searchText,
			@Nullable @RequestParam(name = USER_PARAMETER, required = false) final String user,
			@RequestParam(name = UNKNOWN_USER_PARAMETER, required = false) final boolean withUnknownUser,
			@Nullable @RequestParam(name = START_DATE_PARAMETER, required = false) final String startDate,
			@Nullable @RequestParam(name = END_DATE_PARAMETER, required = false) final String endDate,
			@Nullable @RequestParam(name = IMPORT_PARAMETER, required = false) final String importFilter,
			@RequestParam(name = WITH_NO_IMPORT_PARAMETER, required = false) final boolean withNoImport,
			@RequestParam(name = WITH_IMPORT_PARAMETER, required = false) final boolean withImport) {
		// This method only binds request parameters; paging, search and filter handling happen in
		// the controller.
		return configurationHistoryController.list(offset, pageSize, searchText, user, withUnknownUser, startDate,
				endDate, importFilter, withNoImport, withImport);
	}

	@GetMapping(USERNAMES)
	public Set<String> getUsernames() {
		if (environmentService.get().isHosted()) {
			// hosted environments pass the service account name to the storage lookup
			return configurationDeltaStorageService.getUsernames(Optional.of("service-account-tasktop"));
		} else {
			// Outside hosted environments, no account name is supplied to the lookup.
			return configurationDeltaStorageService.getUsernames(Optional.empty());
		}
	}

	@GetMapping(HAS_UNKNOWN_USER)
	public boolean hasUnknownUser() {
		return configurationDeltaStorageService.hasRecordsWithUnknownUser();
	}

	@GetMapping(IMPORT_OPTIONS)
	public List<RestConfigurationHistoryRecord> getImportOptions() {
		return configurationHistoryController.getImportOptions();
	}

	/**
	 * The path has no leading slash, but Spring still joins it to BASE_PATH, giving
	 * /api/configuration-history/configuration-export.zip.
	 */
	@GetMapping(path = "configuration-export.zip", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	public void exportConfigurationHistoryRecords(
			@Nullable @RequestParam(name = SEARCH_TEXT_PARAMETER, required = false) final String searchText,
			@Nullable @RequestParam(name = USER_PARAMETER, required = false) final String user,
			@RequestParam(name = UNKNOWN_USER_PARAMETER, required = false) final boolean withUnknownUser,
			@Nullable @RequestParam(name = START_DATE_PARAMETER, required = false) final String startDate,
			@Nullable @RequestParam(name = END_DATE_PARAMETER, required = false) final String endDate,
			@Nullable @RequestParam(name = IMPORT_PARAMETER, required = false) final String importFilter,
			@RequestParam(name = WITH_NO_IMPORT_PARAMETER, required = false) final boolean withNoImport,
			@RequestParam(name = WITH_IMPORT_PARAMETER, required = false) final boolean withImport,
			final HttpServletResponse response) throws IOException {
		try {
			// The filter is built before any zip output is produced, so a ValidationException from
			// it can still be reported as an error response.
			final ConfigurationDeltaStorageFilter filter = configurationHistoryController.createFilter(searchText,
					user, withUnknownUser, startDate, endDate, importFilter, withNoImport, withImport);
			// The lambda only captures the filter; the exporter runs when the body's writeTo is
			// invoked with the response output stream.
			final StreamingResponseBody stream = out -> configurationDeltaExporter.generateAndExportFile(out, filter);
			FileResponseCreator.writeResponseForZipFile("configuration-export", response, stream);
		} catch (ValidationException e) {
			// A ValidationException raised inside the try becomes a 400 whose body is the
			// exception message written as plain text instead of a zip.
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			response.getWriter().write(e.getMessage());
		}
	}

	/**
	 * Same path as the filtered export but POST: the body lists the delta entry ids to export, and
	 * no filter parameters are read.
	 */
	@PostMapping(path = "configuration-export.zip", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	public void exportSelectedConfigurationHistoryRecords(
			@RequestBody final List<String> configurationDeltaEntryIds, final HttpServletResponse response) {
		final StreamingResponseBody stream = out -> configurationDeltaExporter.generateAndExportFile(out,
				configurationDeltaEntryIds);
		FileResponseCreator.writeResponseForZipFile("configuration-export", response, stream);
	}

	@PostMapping(value = "/upload-configuration-export", consumes = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	public String uploadConfigurationHistoryZipFile(final InputStream zipInputStream) {
		// Spring binds the raw octet-stream request body to the InputStream; the importer's
		// returned string is sent back unchanged.
		return configurationDeltaImporter.uploadConfigurationDeltaExportZipFile(zipInputStream);
	}

	@DeleteMapping("/configuration-export/{uploadId}")
	public void deleteUploadedConfigurationHistoryExportFile(@PathVariable final String uploadId) {
		configurationDeltaImporter.deleteUploadedConfigurationDeltaExportFile(uploadId);
	}

	@GetMapping("/configuration-export/{uploadId}")
	public List<RestConfigurationHistoryRecord> getUploadedHistoryRecords(@PathVariable final String uploadId) {
		// Returns only summary records for the upload; the single-record endpoint below fetches
		// full details for one id.
		return configurationHistoryController.listUploadedHistoryRecordsWithoutDetails(uploadId);
	}

	@GetMapping("/configuration-export/{uploadId}/{recordId}")
	public RestConfigurationHistoryRecord getUploadedHistoryRecordDetails(@PathVariable final String uploadId,
			@PathVariable final String recordId) {
		return configurationHistoryController.retrieveUploadedRecordDetails(uploadId, recordId);
	}

	@PostMapping("/configuration-export/{uploadId}")
	public ConfigurationDeltaImportResult importUploadedConfigurationHistoryRecords(
			@PathVariable final String uploadId) {
		// Imports all deltas held by the given upload and returns the importer's result object to
		// the client.
		return configurationDeltaImporter.importDeltasFromUploadedConfigurationExport(uploadId);
	}

	@PostMapping(path = "/configuration-export/{uploadId}/failed-configuration-import.zip", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	public void exportUploadedConfigurationHistoryRecords(@PathVariable final String uploadId,
			@RequestBody final List<String> configurationDeltaEntryIds, final HttpServletResponse response) {
		// Builds the zip from the uploaded export rather than stored history, limited to the ids
		// in the request body, and names the download failed-configuration-import.
		final StreamingResponseBody stream = out -> configurationDeltaExporter
				.generateAndExportUploadedExportFile(out, uploadId, configurationDeltaEntryIds);
		FileResponseCreator.writeResponseForZipFile("failed-configuration-import", response, stream);
	}

}
