/*
 * Converts an artifact handle with summary into its REST model, turning the handle's location URI
 * into a string through a value transformation registry. The registry is built once in the
 * constructor and read by every conversion. Each call to location looks up the URI to String
 * builder and creates a new transformation from it.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.ValueTransformationRegistryBuilderFactory;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.rest.model.api.RestArtifactHandleWithSummary;

import java.net.URI;
import java.util.HashMap;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ArtifactToRestArtifactHandleWithSummaryConverter {
    /**
     * Assigned only in the constructor and afterwards only read by location.
     */
    private final ValueTransformationRegistry transformationRegistry;

    @Inject
    ArtifactToRestArtifactHandleWithSummaryConverter(ValueTransformationRegistryBuilderFactory registryBuilderFactory) {
        Preconditions.checkNotNull(registryBuilderFactory);
        this.transformationRegistry = createTransformationRegistry(registryBuilderFactory);
    }

    /**
     * This summary never has a repository URL and always has an empty identifier map.
     */
    public RestArtifactHandleWithSummary toRestArtifactHandleWithSummary(ArtifactHandleWithSummary handleWithSummary) {
        // Arguments go in this order: formatted id, location string, null, label, and then a new
        // HashMap, so each result gets its own map.
        return new RestArtifactHandleWithSummary(handleWithSummary.getFormattedId(), location(handleWithSummary), null,
                handleWithSummary.getLabel(), new HashMap<String, String>());
    }

    @Nullable
    private String location(ArtifactHandleWithSummary handleWithSummary) {
        // Fails with a NullPointerException if the registry has no URI to String transformation;
        // the registry built below registers uriToString.
        ValueTransformation<URI, String> transform = ((ValueTransformationBuilder<?, URI, String>) Preconditions.checkNotNull(
                transformationRegistry.getTransformationBuilder(ValueType.create(URI.class),
                        ValueType.create(String.class)))).create();
        // Each call passes a new context from ValueTransformationContext.create().
        return transform.transform(ValueTransformationContext.create(), handleWithSummary.getLocation());
    }

    private static ValueTransformationRegistry createTransformationRegistry(
            ValueTransformationRegistryBuilderFactory registryBuilderFactory) {
        // Registers four transformations, but this class only ever requests the URI to String one.
        return registryBuilderFactory.createBuilder().valueWithLabelToIdString().uriToString().longToString()
                .richTextToTextileString().create();
    }
}
