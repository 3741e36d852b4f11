/*
 * Memoizes artifact retrieval per handle for walks up a container hierarchy, so each artifact is
 * fetched at most once per instance. Retrieval uses a block-list profile that drops web links and
 * person handles, and drops comment, attachment, worklog, web link and person handle components.
 */
package com.selvovo.hub.collection.artifacts;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.hub.repository.artifact.ArtifactProvider;

import java.util.HashMap;
import java.util.Map;

public class CachingArtifactProviderForContainerHierarchyRetrieval {
	private final ArtifactProvider artifactProvider;
	private final Map<ArtifactHandle, Artifact> retrievedArtifacts = new HashMap<>();

	public Artifact retrieveWithProfile(ArtifactHandle handle) {
		// containsKey is used rather than a null check on get, so a null returned by the provider
		// is stored and is not fetched again for that handle.
		if (!retrievedArtifacts.containsKey(handle)) {
			// Entries are never evicted, so the cache grows with every distinct handle for as long
			// as this instance lives.
			retrievedArtifacts.put(handle, artifactProvider.retrieveArtifactWithProfile(handle, builer -> builer.asBlockList()
					.excludeType(WebLink.class, PersonHandle.class)
					.excludeComponentType(Comment.class, Attachment.class, Worklog.class, WebLink.class, PersonHandle.class)
					.create()));
		}
		return retrievedArtifacts.get(handle);
	}

	public CachingArtifactProviderForContainerHierarchyRetrieval(ArtifactProvider artifactProvider) {
		this.artifactProvider = artifactProvider;
	}

}
