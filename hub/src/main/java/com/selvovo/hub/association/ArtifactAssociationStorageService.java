package com.selvovo.hub.association;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.integration.Integration;

import java.util.List;
import java.util.Optional;

/**
 * Regular association storage; unlike the import service, creation checks for duplicates and
 * throws DuplicateEntityException when the two artifacts are already associated.
 */
public interface ArtifactAssociationStorageService {

	/**
	 * Store an artifact association into repository.
	 * 
	 * @param integration the Integration
	 * @param artifact artifact handle
	 * @param associatedArtifact associated artifact handle
	 * @throws DuplicateEntityException if an association exists between these two artifacts
	 */
	void create(Integration integration, ArtifactHandle artifact, ArtifactHandle associatedArtifact)
			throws DuplicateEntityException;

	/**
	 * Store an artifact association into repository when you have the artifacts which you already found. By doing this
	 * you can avoid looking up the artifacts again to insure associations are sane.
	 * 
	 * @param integration the Integration
	 * @param artifact artifact
	 * @param associatedArtifact associated artifact
	 * @throws DuplicateEntityException if an association exists between these two artifacts
	 */
	void createWithArtifacts(Integration integration, Artifact artifact, Artifact associatedArtifact)
			throws DuplicateEntityException;

	/**
	 * Retrieve an association related to a particular artifact
	 * 
	 * @param integration the Integration
	 * @param artifact handle
	 * @return the association, or empty if none
	 */
	Optional<ArtifactAssociation> retrieve(Integration integration, ArtifactHandle artifact);

	/**
	 * Retrieve a list of all associations for this artifact
	 * 
	 * @param artifact locator to an associated artifact
	 * @return a list of the associations of the artifact
	 */
	List<ArtifactAssociation> retrieveAll(ArtifactHandle artifact);

	/**
	 * Delete all artifact associations to/from a particular Artifact
	 * 
	 * @param integration the Integration
	 * @param artifact that may be associated
	 */
	void delete(Integration integration, ArtifactHandle artifact);
}
