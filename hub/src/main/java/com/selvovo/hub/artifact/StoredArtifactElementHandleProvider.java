/*
 * Plugs StoredArtifact into the shared handle-with-summary element handle provider by telling the
 * base class which entity and which handle to read from each element.
 */
package com.selvovo.hub.artifact;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.hub.repository.artifact.AbstractArtifactHandleWithSummaryElementHandleProvider;
import com.selvovo.hub.richtext.RichTextToPlainTextService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class StoredArtifactElementHandleProvider
		extends AbstractArtifactHandleWithSummaryElementHandleProvider<StoredArtifact> {

	@Inject
	public StoredArtifactElementHandleProvider(RichTextToPlainTextService plainTextService) {
		// Registers under the name "StoredArtifact" for elements of class StoredArtifact.
		super("StoredArtifact", StoredArtifact.class, plainTextService);
	}

	@Override
	protected Entity entity(StoredArtifact element) {
		return element.getEntity();
	}

	@Override
	protected ArtifactHandle artifactHandle(StoredArtifact element) {
		// Uses the handle the artifact is stored under, not the wrapped artifact's toHandle().
		return element.getHandle();
	}
}
