/*
 * Rewrites one update entry of an imported delta for this Hub. It finds the element that the
 * update's original element maps to, applies the serialized update to it, and then replaces the
 * result's references with local ones. Both steps record unmapped handles in the shared set, and
 * an empty result from either drops the update.
 */
package com.selvovo.internal.hub.configuration.delta.transform;

import com.selvovo.hub.configuration.spi.ConfigurationDeltaSerializedTransformer;
import com.selvovo.hub.configuration.spi.ConfigurationUpdateDelta;
import com.selvovo.hub.context.ElementHandle;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class UpdatedElementTransformer {

    private final ConfigurationDeltaSerializedTransformer serializedTransformer;
    private final ReferencedElementTransformer referencedElementTransformer;
    private final MatchingElementFinder matchingElementFinder;

    @Inject
    UpdatedElementTransformer(final ConfigurationDeltaSerializedTransformer transformer,
            final ReferencedElementTransformer referencedElementTransformer,
            final MatchingElementFinder matchingElementFinder) {
        serializedTransformer = transformer;
        this.referencedElementTransformer = referencedElementTransformer;
        this.matchingElementFinder = matchingElementFinder;
    }

    public Optional<ConfigurationUpdateDelta> transform(final ConfigurationUpdateDelta updatedElement,
            final Map<ElementHandle, ElementHandle> importedElementsToExistingElements,
            final Set<ElementHandle> unmappedElements,
            final Map<ElementHandle, String> importedElementsToLabels,
            final List<Object> createdElements) {
        final Optional<Object> matchingElement = matchingElementFinder
                .findMatchingElement(updatedElement.getOriginalElement(),
                        importedElementsToExistingElements, unmappedElements, createdElements);
        if (!matchingElement.isPresent()) {
            return Optional.empty();
        }
        // The update is applied to the local match, not to the imported original, before
        // references are rewritten. This result is also empty whenever the shared set already
        // holds any handle, even one from an earlier element.
        final Optional<Object> updated = referencedElementTransformer.transform(
                serializedTransformer.applyUpdateDelta(updatedElement, matchingElement.get()),
                importedElementsToExistingElements, unmappedElements, importedElementsToLabels);
        if (!updated.isPresent()) {
            return Optional.empty();
        }
        // The local match becomes the new original, so applying this delta changes the element
        // that exists here.
        return Optional.of(new ConfigurationUpdateDelta(updated.get(), matchingElement.get()));
    }
}
