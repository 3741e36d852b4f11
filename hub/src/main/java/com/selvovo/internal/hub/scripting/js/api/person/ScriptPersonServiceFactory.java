/*
 * Spring component that builds a ScriptPersonService for one value transformation context. It
 * passes along its injected registry provider and artifact service locator.
 */
package com.selvovo.internal.hub.scripting.js.api.person;

import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.internal.hub.scripting.js.ScriptValueTransformationRegistryProvider;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class ScriptPersonServiceFactory {

    private final ScriptValueTransformationRegistryProvider transformationRegistryProvider;
    /**
     * Handed on unresolved, so the locator is obtained only when the person service needs an
     * artifact service.
     */
    private final Provider<ArtifactServiceLocator> artifactServiceLocator;

    @Inject
    public ScriptPersonServiceFactory(ScriptValueTransformationRegistryProvider transformationRegistryProvider,
            Provider<ArtifactServiceLocator> artifactServiceLocator) {
        this.transformationRegistryProvider = transformationRegistryProvider;
        this.artifactServiceLocator = artifactServiceLocator;
    }

    /**
     * Each call returns a new service bound to the given context. That context decides which
     * artifact and repository person searches use.
     */
    public ScriptPersonService create(ValueTransformationContext context, Optional<PersonHandle> defaultPersonHandle) {
        return new ScriptPersonService(transformationRegistryProvider, artifactServiceLocator, context);
    }

}
