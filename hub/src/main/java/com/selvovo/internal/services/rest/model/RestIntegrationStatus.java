/*
 * Wraps one integration status value for REST responses, with a factory method for each status
 * named in the schema.
 */
package com.selvovo.internal.services.rest.model;

import com.selvovo.services.integration.IntegrationStatusService.IntegrationStatus;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema
public class RestIntegrationStatus {
	/**
	 * Swagger publishes this list exactly as written, so a status value missing from it does not
	 * appear in the API docs.
	 */
	@Schema(allowableValues = "NORMAL,PAUSED_BY_MIGRATION,PAUSED_MANUALLY")
	private final IntegrationStatus status;

	public static RestIntegrationStatus normal() {
		return new RestIntegrationStatus(IntegrationStatus.NORMAL);
	}

	public static RestIntegrationStatus pausedByMigration() {
		return new RestIntegrationStatus(IntegrationStatus.PAUSED_BY_MIGRATION);
	}

	public static RestIntegrationStatus pausedManually() {
		return new RestIntegrationStatus(IntegrationStatus.PAUSED_MANUALLY);
	}

	public RestIntegrationStatus(final IntegrationStatus status) {
		this.status = status;
	}
}
