/*
 * Provides one internal REST endpoint that lets integrations run during migrations instead of
 * waiting for them to finish. A PUT to the resume-paused-integrations path under the migration
 * base path passes false to the migration lifecycle controller's setting for whether migrations
 * pause integrations. It replies 204 with no body.
 */
package com.selvovo.internal.services.rest.internalapi;

import com.selvovo.hub.migration.MigrationLifecycleController;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import javax.inject.Inject;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(InternalApiPaths.MIGRATION)
public class MigrationLifecycleWebService {
	private final MigrationLifecycleController migrationLifecycleService;

	@Inject
	MigrationLifecycleWebService(final MigrationLifecycleController migrationLifecycleService) {
		this.migrationLifecycleService = migrationLifecycleService;
	}

	@PutMapping("/resume-paused-integrations")
	@Operation(summary = "Resumes any integrations that were paused due to ongoing migrations"
			+ "This overrides the default behaviour of Tasktop Integration Hub migrations "
			+ "to allow integrations to run as soon as the data is migrated. "
			+ "Integrations that have not completed migration will remain blocked.")
	@ApiResponses({ @ApiResponse(responseCode = "200", description = "There is no 200 response."),
			@ApiResponse(responseCode = "204", description = "Only a status code is the indication if the request was successful or not.") })
	@ResponseStatus(value = HttpStatus.NO_CONTENT)
	public void configureMigrationsToPauseIntegrations() {
		// The argument is always false here, so this endpoint only switches pausing off; nothing
		// in this class switches it back on.
		migrationLifecycleService.configureMigrationsToPauseIntegrations(false);
	}
}
