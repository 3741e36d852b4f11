/*
 * Spring component holding two injected, shared collaborators. Each create call combines them with
 * a caller-supplied relationship converter and transformation context in a new
 * ScriptAssociatedArtifactHandleService, so services made for different contexts do not share
 * per-call state.
 */
package com.selvovo.internal.hub.scripting.js.api.artifacts;

import com.selvovo.hub.association.AssociatedArtifactHandleProviderService;
import com.selvovo.hub.scripting.js.RelationshipConverter;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ScriptArtifactHandleResolutionServiceFactory {

	private final AssociatedArtifactHandleProviderService artifactLinkResolutionService;
	private final ScriptContainerLinkCreator containerCreator;

	/**
	 * Stores the arguments without null checks.
	 */
	@Inject
	public ScriptArtifactHandleResolutionServiceFactory(
			AssociatedArtifactHandleProviderService artifactLinkResolutionService,
			ScriptContainerLinkCreator containerCreator) {
		super();
		this.artifactLinkResolutionService = artifactLinkResolutionService;
		this.containerCreator = containerCreator;
	}

	public ScriptAssociatedArtifactHandleService create(RelationshipConverter relationshipConverter,
			ValueTransformationContext context) {
		return new ScriptAssociatedArtifactHandleService(artifactLinkResolutionService, containerCreator,
				relationshipConverter, context);
	}

}
