package com.selvovo.services.integration;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.RouteTarget;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Resolves route targets and containment fields for artifacts within an integration.
 */
public interface IntegrationRouteTargetService {

	/**
	 * Finds the default route target of the integration for the enclosing container {@code containerId} of the artifact, if any.
	 */
	Optional<RouteTarget> getEnclosingContainerIntegrationDefaultRouteTarget(Integration integration, String containerId,
			Artifact artifact);

	/**
	 * Returns those of the given containment fields of the artifact that are affected by a default containment.
	 */
	List<Field<?>> getAffectedDefaultContainmentFields(Set<Field<?>> containmentFields, Artifact artifact);

}
