package com.selvovo.hub.repository.artifact.change;

import com.selvovo.hub.integration.Integration;

import java.util.List;

/**
 * Service for determining the consequences of performing an {@link ArtifactHandleChange}
 * 
 */
public interface ArtifactHandleChangeConsequenceService {

	/**
	 * Returns the integrations whose artifact handles this change would rewrite.
	 */
	List<Integration> getAffectedIntegrations(ArtifactHandleChange change);

	List<Integration> getIntegrationsWithSameRepositoryHandles(ArtifactHandleChange change);
}
