/*
 * Declares one operation that takes a stored event entry and an archive flag.
 */
package com.selvovo.services.artifact.event;

import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;

public interface ArtifactEventArchiveService {

	void archiveEvent(ArtifactEventStorageEntry eventEntry, boolean archive);

}
