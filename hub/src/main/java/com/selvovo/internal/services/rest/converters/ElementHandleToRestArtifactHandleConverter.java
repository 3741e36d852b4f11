/*
 * Turns a set of element handles into REST artifact handles with summaries, using the inherited
 * repository, transformation and handle-resolution support.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.services.rest.model.api.RestArtifactHandleWithSummary;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Converts {@link ElementHandle}s and related model objects to their equivalent {@link RestArtifactHandleWithSummary}.
 */
@Component
public class ElementHandleToRestArtifactHandleConverter extends ArtifactHandleWithSummaryToRestArtifactHandleConverter {

    @Inject
    ElementHandleToRestArtifactHandleConverter(ArtifactRepositoryRegistry repositoryRegistry,
            EntityValueTransformationRegistryProvider transformationRegistryProvider,
            ElementHandleResolverService handleResolver) {
        super(repositoryRegistry, transformationRegistryProvider, handleResolver);
    }

    public List<RestArtifactHandleWithSummary> toRestArtifactHandles(Set<ElementHandle> elementHandles) {
        // The list keeps the set's iteration order. ImmutableList.Builder rejects null, so a null
        // from toRestArtifactHandle would throw NullPointerException.
        ImmutableList.Builder<RestArtifactHandleWithSummary> builder = ImmutableList.builder();
        for (ElementHandle handle : elementHandles) {
            // Handles that resolve to nothing are skipped silently, so the result can be shorter
            // than the input set, and an empty set yields an empty list.
            Optional<ArtifactHandleWithSummary> resolved = resolve(handle, ArtifactHandleWithSummary.class);
            if (resolved.isPresent()) {
                builder.add(toRestArtifactHandle(resolved.get()));
            }
        }
        return builder.build();
    }
}
