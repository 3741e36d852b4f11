/*
 * Declares how search text is produced from a loaded artifact, or from a stored artifact handle
 * read through an integration.
 */
package com.selvovo.hub.sql;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.integration.Integration;

public interface ArtifactSearchTextService {

	String toSearchTextFromStorage(ArtifactHandle handle, Integration integration);
	
	String toSearchTextFromArtifact(Artifact artifact);
}
