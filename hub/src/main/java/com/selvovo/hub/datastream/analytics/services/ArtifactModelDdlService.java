package com.selvovo.hub.datastream.analytics.services;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.artifactmodel.ArtifactModel;

import java.util.List;

/**
 * A service that generates DDL from an artifact model
 */
public interface ArtifactModelDdlService {

	/**
	 * Generate a "CREATE TABLE" statement for the given repository and model
	 * 
	 * @param repositoryHandle
	 * @param artifactModel
	 * @param collectionIdentifiers
	 * @return the generated DDL
	 */
	String generateCreateTableDdl(ArtifactRepositoryHandle repositoryHandle, ArtifactModel artifactModel,
			List<String> collectionIdentifiers);
}
