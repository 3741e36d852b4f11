package com.selvovo.hub.artifactevent.storage;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.exceptions.NotFoundException;

import java.util.List;

/**
 * Stores simple filters on event execution errors.
 */
public interface ArtifactEventErrorFilterStorageService {

	/**
	 * Store the provided entry.
	 */
	void store(ArtifactEventErrorFilterEntry entry);

	/**
	 * Returns every stored entry, with no filtering applied.
	 */
	List<ArtifactEventErrorFilterEntry> list();

	/**
	 * Returns the entries matching both the handle and the integration.
	 */
	List<ArtifactEventErrorFilterEntry> listByIntegrationAndHandle(ArtifactHandle artifactHandle, String integrationId);

	void delete(String id);

	/**
	 * Throws NotFoundException when no entry has this id.
	 */
	ArtifactEventErrorFilterEntry retrieve(String id) throws NotFoundException;

	/**
	 * Remove any references to the provided handle.
	 */
	void removeHandleReferences(ArtifactHandle artifactHandle, String integrationId);
}
