/*
 * Serves GET /api/health as a map from each health check's name to PASS or FAIL. The injected
 * database availability check runs first, and its result picks the filter for the registry run.
 * The registry results then go through HealthResultConverter. The public API controller calls
 * executeHealthCheck directly and reads fixed keys from the returned map.
 */
package com.selvovo.internal.hub.health.rest;

import static com.google.common.base.Preconditions.checkNotNull;

import com.codahale.metrics.health.HealthCheck;
import com.codahale.metrics.health.HealthCheckFilter;
import com.codahale.metrics.health.HealthCheckRegistry;
import com.selvovo.hub.storage.availability.DatabaseAvailabilityHealthCheck;

import io.swagger.v3.oas.annotations.Operation;

import java.util.Map;

import javax.inject.Inject;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(HealthCheckWebService.BASE_PATH)
public class HealthCheckWebService {
	public static final String BASE_PATH = "/api/health";

	private final HealthCheckRegistry registry;
	private final HealthResultConverter converter;
	private final DatabaseAvailabilityHealthCheck databaseHealthCheck;

	@Inject
	HealthCheckWebService(HealthCheckRegistry registry, HealthResultConverter converter,
			DatabaseAvailabilityHealthCheck databaseHealthCheck) {
		this.registry = checkNotNull(registry);
		this.converter = checkNotNull(converter);
		this.databaseHealthCheck = checkNotNull(databaseHealthCheck);
	}

	@GetMapping
	@Operation(summary = "A list of health checks, mapped to their PASS or FAIL states.")
	public Map<String, String> executeHealthCheck() {
		// This runs before the registry so that checks needing the database are not started while
		// it is unreachable.
		final HealthCheck.Result result = databaseHealthCheck.execute();

		if (result.isHealthy()) {
			return converter.toRestHealthResult(registry.runHealthChecks(HealthCheckFilter.ALL));
		}

		// Database is unhealthy, don't run database required health checks
		return converter.toRestHealthResult(registry.runHealthChecks(new DatabaseNotRequiredHealthCheckFilter()));
	}
}
