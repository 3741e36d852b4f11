/*
 * Serves internal REST endpoints that read and switch the pause state of integrations. Reads come
 * from two sources. The integration status service gives one overall status, which is wrapped in a
 * REST object. The migration status provider gives a per-integration map, which the converter
 * turns into a list. The two PUT endpoints pass a pause flag to the pauser and then return the
 * overall status read right after, using the same read path as the plain GET.
 */
package com.selvovo.internal.services.rest.internalapi;

import com.selvovo.hub.integration.IntegrationPauser;
import com.selvovo.hub.migration.IntegrationMigrationStatusProvider;
import com.selvovo.internal.services.rest.converters.IntegrationMigrationStatusConverter;
import com.selvovo.internal.services.rest.model.RestIntegrationStatus;
import com.selvovo.services.integration.IntegrationStatusService;
import com.selvovo.services.rest.model.api.RestIntegrationMigrationStatus;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(InternalApiPaths.INTEGRATION_STATUS)
public class IntegrationStatusWebService {

	private final IntegrationStatusService integrationStatusService;
	private final IntegrationPauser integrationPauser;
	private final IntegrationMigrationStatusProvider integrationMigrationStatusProvider;
	private final IntegrationMigrationStatusConverter integrationMigrationStatusConverter;

	@Inject
	IntegrationStatusWebService(final IntegrationStatusService integrationStatusService,
			final IntegrationPauser integrationPauser,
			final IntegrationMigrationStatusProvider integrationMigrationStatusProvider,
			final IntegrationMigrationStatusConverter integrationMigrationStatusConverter) {
		this.integrationStatusService = integrationStatusService;
		this.integrationPauser = integrationPauser;
		this.integrationMigrationStatusProvider = integrationMigrationStatusProvider;
		this.integrationMigrationStatusConverter = integrationMigrationStatusConverter;
	}

	@GetMapping
	@Operation(summary = "Gets the overall status of integrations. Status may be "
			+ "NORMAL, PAUSED_BY_MIGRATION or PAUSED_MANUALLY")
	public RestIntegrationStatus getIntegrationStatus() {
		// Wraps whatever status the service reports; nothing is mapped or defaulted here.
		return new RestIntegrationStatus(integrationStatusService.getIntegrationStatus());
	}

	@GetMapping("/status-by-integration")
	@Operation(summary = "Gets the migration status for each integration.")
	@ApiResponse(responseCode = "200", content = {
			@Content(array = @ArraySchema(schema = @Schema(implementation = RestIntegrationStatus.class))) })
	public List<RestIntegrationMigrationStatus> getIntegrationMigrationStatus() {
		// Produces one list element per map entry, in the map's iteration order, and an empty map
		// gives an empty list. Each entry's key and value go to the converter as two separate
		// arguments.
		return integrationMigrationStatusProvider.getStatusByIntegration().entrySet().stream()
				.map(e -> integrationMigrationStatusConverter.toRest(e.getKey(), e.getValue()))
				.collect(Collectors.toList());
	}

	@PutMapping("/pause-all-integrations")
	@Operation(summary = "Pauses all integrations." + "This request will only pause integrations if they have been"
			+ " paused by this endpoint, and not those which are otherwise blocked by ongoing processing or errors.")
	@ApiResponse(responseCode = "200", content = {
			@Content(array = @ArraySchema(schema = @Schema(implementation = RestIntegrationStatus.class))) })
	public RestIntegrationStatus setIntegrationsAllPaused() {
		// The flag is written before the status is read, so the response is read after the change.
		integrationPauser.setIntegrationsPaused(true);
		// Calls the GET handler as a plain method, so both endpoints build their response the same
		// way.
		return getIntegrationStatus();
	}

	@PutMapping("/unpause-all-integrations")
	@Operation(summary = "Unpauses all integrations." + "This request will only resume integrations if they have been"
			+ " paused by this endpoint, and not those which are otherwise blocked by ongoing processing or errors.")
	@ApiResponse(responseCode = "200", content = {
			@Content(array = @ArraySchema(schema = @Schema(implementation = RestIntegrationStatus.class))) })
	public RestIntegrationStatus setIntegrationsAllUnpaused() {
		// Same order as pausing: write false, then read the status back. The result comes from the
		// status service and is not derived from this flag, so it need not be NORMAL.
		integrationPauser.setIntegrationsPaused(false);
		return getIntegrationStatus();
	}
}
