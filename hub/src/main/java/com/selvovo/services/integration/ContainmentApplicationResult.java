package com.selvovo.services.integration;

import com.selvovo.hub.integration.route.ContainerAttribute;

import java.util.List;

/**
 * Reports what was left unresolved after containment was applied.
 */
public interface ContainmentApplicationResult {

	/**
	 * @return a list of container attributes describing the missing containers
	 */
	List<ContainerAttribute> getMissingAttributes();
}
