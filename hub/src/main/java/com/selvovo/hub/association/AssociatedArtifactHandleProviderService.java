package com.selvovo.hub.association;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;

import java.util.List;

/**
 * 
 * Service that offers the ability for additional artifact associations to be included in the results of a
 * ArtifactAssociationService#retrieve(...) or ArtifactAssociationService#retrieveAll(...). This is intended to allow
 * the "reverse" side of one-way associations to be pulled in when an artifact is retrieved. E.g., a pair A<->B is
 * returned, and the service will check to see if there are any one-way associations B->*.
 * 
 * Associations configured as reciprocal do not need to use this service.
 * 
 */
public interface AssociatedArtifactHandleProviderService {

	/**
	 * Provide handle representing associations with the given artifact, limited to those in the given repository
	 * 
	 * @param artifact a handle indicating the artifact whose associations are being gathered.
	 * @param repositoryLocator a locator for the repo where associations are desired.
	 * @return a list of all allowed artifact associations.
	 */
	List<ArtifactHandle> provideAssociatedHandles(ArtifactHandle artifact, ArtifactRepositoryHandle repositoryLocator);
}
