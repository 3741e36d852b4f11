/*
 * The partition id, filter predicate and containment schema are passed through from the base
 * target unchanged; only the attribute list grows.
 */
package com.selvovo.internal.services.integration;

import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.RouteTarget;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Creates a copy of a route target with additional container attributes
 * appended to its own.
 */
@Component
class RouteTargetMerger {

	public RouteTarget addAdditionalContainerAttributes(RouteTarget baseRouteTarget,
			List<ContainerAttribute> additionalContainerAttributes) {
		// The base attributes come first, then the additional ones in their given order, with
		// duplicates kept. A new list is built, so this method adds nothing to either input list.
		List<ContainerAttribute> containerAttributes = new ArrayList<>();
		containerAttributes.addAll(baseRouteTarget.getContainerAttributes());
		containerAttributes.addAll(additionalContainerAttributes);

		return new RouteTarget(baseRouteTarget.getCollectionPartitionId(), containerAttributes,
				baseRouteTarget.getArtifactFilterPredicate(), baseRouteTarget.getContainmentSchema());
	}
}
