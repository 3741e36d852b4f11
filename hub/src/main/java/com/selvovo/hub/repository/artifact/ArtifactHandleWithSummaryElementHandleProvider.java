/*
 * Registers PartialArtifact as the element type under the name "Artifact". It adapts the artifact
 * to the abstract summary-building provider.
 */
package com.selvovo.hub.repository.artifact;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.hub.richtext.RichTextToPlainTextService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactHandleWithSummaryElementHandleProvider extends
		AbstractArtifactHandleWithSummaryElementHandleProvider<PartialArtifact> {
	public static final String TYPE_NAME = "Artifact";

	@Inject
	public ArtifactHandleWithSummaryElementHandleProvider(RichTextToPlainTextService plainTextService) {
		super(TYPE_NAME, PartialArtifact.class, plainTextService);
	}

	@Override
	protected Entity entity(PartialArtifact element) {
		// A PartialArtifact is itself an Entity, so it is returned unchanged.
		return element;
	}

	@Override
	protected ArtifactHandle artifactHandle(PartialArtifact element) {
		// The handle comes from the artifact's own toHandle.
		return element.toHandle();
	}

}
