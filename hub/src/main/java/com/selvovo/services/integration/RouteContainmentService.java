package com.selvovo.services.integration;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.hub.integration.route.RouteTarget;

/**
 * Processes Routes and applies any containment attributes (such as Milestone) found there.
 */
public interface RouteContainmentService {

	/**
	 * Apply containment attributes using data known to the routing system.
	 * 
	 * @param workingCopy
	 * @param routeTarget
	 * @return the containment application result
	 */
	ContainmentApplicationResult applyContainmentAttributes(ArtifactWorkingCopy workingCopy, RouteTarget routeTarget);

	/**
	 * Apply containment attributes using data known to the routing system and authoritative lookup of the
	 * specified milestone
	 * 
	 * @param workingCopy
	 * @param containmentAttributes
	 * @return the containment application result
	 */
	ContainmentApplicationResult applyContainmentAttributes(ArtifactWorkingCopy workingCopy,
			ContainmentApplicationResult containmentAttributes);

}
