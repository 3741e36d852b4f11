/*
 * Finds the element on this Hub that corresponds to an element of the imported delta. The
 * element's handle is looked up in the imported-to-local mapping. A created element of the delta
 * with the mapped handle wins over a stored one, and otherwise the handle is resolved against
 * stored elements. An element with no mapping has its handle added to the caller's shared set.
 */
package com.selvovo.internal.hub.configuration.delta.transform;

import com.google.common.collect.Iterables;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.hub.context.HubContextService;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class MatchingElementFinder {

    private final HubContextService contextService;
    private final ElementHandleResolverService handleResolver;

    @Inject
    public MatchingElementFinder(final HubContextService contextService,
            final ElementHandleResolverService handleResolver) {
        this.contextService = contextService;
        this.handleResolver = handleResolver;
    }

    public Optional<Object> findMatchingElement(final Object element,
            final Map<ElementHandle, ElementHandle> importedElementsToExistingElements,
            final Set<ElementHandle> unmappedElements,
            final List<Object> createdElements) {
        final ElementHandle handle = getHandle(element);
        final ElementHandle matchingHandle = importedElementsToExistingElements.get(handle);
        if (matchingHandle != null) {
            // Created elements are not stored yet, so they must be searched in the delta's own
            // list before the resolver is asked.
            final Optional<Object> matchingCreatedElement = createdElements.stream()
                    .filter((createdElement) -> matchingHandle.equals(getHandle(createdElement))).findAny();
            if (matchingCreatedElement.isPresent()) {
                return matchingCreatedElement;
            }
            // An empty result from the resolver is passed through without recording the handle as
            // unmapped.
            return handleResolver.resolveSafely(matchingHandle);
        }
        unmappedElements.add(handle);
        return Optional.empty();
    }

    /**
     * getOnlyElement throws if the context yields zero handles or more than one.
     */
    private ElementHandle getHandle(final Object element) {
        return Iterables.getOnlyElement(contextService.create(element).getElementHandles());
    }
}
