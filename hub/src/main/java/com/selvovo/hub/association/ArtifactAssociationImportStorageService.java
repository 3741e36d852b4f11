package com.selvovo.hub.association;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.integration.Integration;

/**
 * A storage service for artifact associations for import purposes. Use this service only when importing artifact
 * associations from an external source. No checks against duplicates are performed here. The normal
 * ArtifactAssociationStorageService should be used for general operations. Do not use for reciprocal associations (i.e.
 * call only once for the association, only up to 1 time in some cases, in the event the 2 artifacts are in the same
 * repository and the handles are the same (i.e. very very unlikely).
 * 
 */
public interface ArtifactAssociationImportStorageService {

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

}
