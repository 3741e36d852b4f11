/*
 * Produces search tokens for element handles whose element class is ArtifactHandleWithSummary. The
 * handle is resolved through the resolver service, and the formatted id, the label and the
 * location text become the token set. Handles of any other class, and handles that do not resolve,
 * give an empty set.
 */
package com.selvovo.internal.hub.repository.artifact;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.hub.context.ElementHandleTokenizer;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;

import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactHandleTokenizer implements ElementHandleTokenizer {

    private final ElementHandleResolverService handleResolver;

    @Inject
    ArtifactHandleTokenizer(ElementHandleResolverService handleResolver) {
        this.handleResolver = checkNotNull(handleResolver);
    }

    @Override
    public Set<String> tokenize(ElementHandle handle) {
        return resolve(handle).map(this::tokenizeHandle).orElseGet(ImmutableSet::of);
    }

    private Set<String> tokenizeHandle(ArtifactHandleWithSummary handle) {
        ImmutableSet.Builder<String> tokens = ImmutableSet.builder();
        // The set removes duplicates, so a label equal to the formatted id adds no second token.
        tokens.add(handle.getFormattedId());
        if (handle.getLabel() != null) {
            tokens.add(handle.getLabel());
        }
        if (handle.getLocation() != null) {
            // Location is converted with toString, so the token is the full URI text.
            tokens.add(checkNotNull(handle.getLocation()).toString());
        }

        return tokens.build();
    }

    private Optional<ArtifactHandleWithSummary> resolve(ElementHandle handle) {
        // This uses exact class equality, so a handle whose element class is a subclass of
        // ArtifactHandleWithSummary is not tokenized.
        if (handle.getElementClass().equals(ArtifactHandleWithSummary.class)) {
            return handleResolver.resolveSafely(handle).map(ArtifactHandleWithSummary.class::cast);
        }
        return Optional.empty();
    }

}
