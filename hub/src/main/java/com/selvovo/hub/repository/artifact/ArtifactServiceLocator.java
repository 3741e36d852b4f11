/*
 * Finds the ArtifactService for a repository, either by its handle or by its ID string. Both
 * lookups declare NotFoundException and UnrecognizedConnectorKindException.
 */
package com.selvovo.hub.repository.artifact;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.UnrecognizedConnectorKindException;
import com.selvovo.hub.exceptions.NotFoundException;

public interface ArtifactServiceLocator {
	public ArtifactService getArtifactService(ArtifactRepositoryHandle repository) throws NotFoundException,
			UnrecognizedConnectorKindException;

	public ArtifactService getArtifactServiceById(String repositoryId) throws NotFoundException,
			UnrecognizedConnectorKindException;

}
