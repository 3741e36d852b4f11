/*
 * Turns an artifact event, or its stored entry, into text for searching.
 */
package com.selvovo.hub.artifactevent;

import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;

public interface ArtifactEventSearchTextService {

	String toSearchText(ArtifactEvent event);

	String toSearchText(ArtifactEventStorageEntry event);

}
