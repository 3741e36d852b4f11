/*
 * Combines several artifact handle changes into one, applying them through the generic composite
 * and reporting as cause context the union of every delegate's context, starting from an empty
 * context.
 */
package com.selvovo.internal.hub.repository.artifact.change;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChange;

import java.util.List;

public class CompositeArtifactHandleChange extends CompositeHandleChange<ArtifactHandle, ArtifactHandleChange>
		implements ArtifactHandleChange {

	public CompositeArtifactHandleChange(List<ArtifactHandleChange> delegates) {
		super(delegates);
	}

	@Override
	public HubContext getCauseContext() {
		return getDelegates().stream()
				.map(ArtifactHandleChange::getCauseContext)
				.reduce(HubContext.empty(), (a, b) -> a.union(b));
	}

}
