/*
 * Turns a registry run's results into the health endpoints' string map. It keeps every check name
 * and maps a healthy result to PASS and anything else to FAIL.
 */
package com.selvovo.internal.hub.health.rest;

import static com.selvovo.services.rest.model.WebServicePreconditions.validate;
import static com.selvovo.services.rest.model.WebServicePreconditions.validateNotNull;

import com.codahale.metrics.health.HealthCheck;

import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class HealthResultConverter {

	public Map<String, String> toRestHealthResult(Map<String, HealthCheck.Result> results) {
		validateNotNull(results, "Cannot convert null results.");
		validate(!results.isEmpty(), "Results must not be empty.");

		// Source keys are unique, so toMap cannot clash, but the map it builds keeps no ordering
		// of the input.
		return results.entrySet().stream()
				.collect(Collectors.toMap(Map.Entry::getKey, e -> valueMapper(e.getValue())));
	}

	private String valueMapper(final HealthCheck.Result result) {
		return result.isHealthy() ? "PASS" : "FAIL";
	}

}
