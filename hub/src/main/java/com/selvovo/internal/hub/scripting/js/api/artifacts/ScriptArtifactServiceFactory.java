/*
 * Builds a ScriptArtifactService for each relationship converter and value transformation context
 * pair, supplying the collaborators that do not vary between scripts. The binding provider calls
 * create once for each set of bindings, so each script binding gets its own service tied to that
 * context. The registries, locator, container link creator and web link converter injected here
 * are shared by all of them.
 */
package com.selvovo.internal.hub.scripting.js.api.artifacts;

import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.scripting.js.RelationshipConverter;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.internal.hub.scripting.js.ScriptValueTransformationRegistryProvider;
import com.selvovo.internal.hub.scripting.js.WebLinkConverter;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class ScriptArtifactServiceFactory {

	private final ScriptValueTransformationRegistryProvider transformationRegistryProvider;
	/**
	 * Kept as a Provider, so the ArtifactServiceLocator is looked up on each artifact service
	 * access rather than when a service is created.
	 */
	private final Provider<ArtifactServiceLocator> artifactServiceLocator;
	private final ScriptContainerLinkCreator containerLinkCreator;
	private final WebLinkConverter webLinkConverter;
	private final ScriptArtifactHandleResolutionServiceFactory artifactHandleResolutionServiceFactory;

	@Inject
	public ScriptArtifactServiceFactory(ScriptValueTransformationRegistryProvider transformationRegistryProvider,
			Provider<ArtifactServiceLocator> artifactServiceLocator,
			ScriptContainerLinkCreator containerLinkCreator, WebLinkConverter webLinkConverter,
			ScriptArtifactHandleResolutionServiceFactory artifactHandleResolutionServiceFactory) {
		// No null checks happen here; the ScriptArtifactService constructor checks most of these
		// collaborators when create is called.
		this.transformationRegistryProvider = transformationRegistryProvider;
		this.artifactServiceLocator = artifactServiceLocator;
		this.containerLinkCreator = containerLinkCreator;
		this.webLinkConverter = webLinkConverter;
		this.artifactHandleResolutionServiceFactory = artifactHandleResolutionServiceFactory;
	}

	public ScriptArtifactService create(RelationshipConverter relationshipConverter, ValueTransformationContext context) {
		return new ScriptArtifactService(transformationRegistryProvider, artifactServiceLocator, containerLinkCreator,
				webLinkConverter, artifactHandleResolutionServiceFactory, relationshipConverter, context);
	}
}
