package com.selvovo.internal.hub.configuration.delta.transform;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.selvovo.hub.configuration.ConfigurationDependencyIdProvider;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaSerializedTransformer;
import com.selvovo.hub.context.ElementHandle;

import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ReferencedElementTransformer {

    private final ConfigurationDeltaSerializedTransformer serializedTransformer;
    private final Set<ConfigurationDependencyIdProvider> configurationDependencyHandleProviders;

    @Inject
    ReferencedElementTransformer(final ConfigurationDeltaSerializedTransformer transformer,
            final Set<ConfigurationDependencyIdProvider> configurationDependencyHandleProviders) {
        serializedTransformer = transformer;
        this.configurationDependencyHandleProviders = configurationDependencyHandleProviders;
    }

    /**
     * Replaces the references of the given element to elements of the imported configuration with references to the
     * matching elements on this Hub instance. Referenced elements without a match are added to the unmapped elements;
     * if there are any unmapped elements, nothing is returned.
     * 
     * @param element the element whose references are replaced
     * @param importedElementsToExistingElements mapping from {@link ElementHandle}s located in the imported
     *            configuration to elements present on this Hub instance
     * @param unmappedElements set of elements located in the imported configuration that cannot be resolved into
     *            elements present on this Hub instance
     * @param importedElementsToLabels mapping from {@link ElementHandle}s of the imported configuration to their labels
     */
    public Optional<Object> transform(final Object element,
            final Map<ElementHandle, ElementHandle> importedElementsToExistingElements,
            final Set<ElementHandle> unmappedElements,
            final Map<ElementHandle, String> importedElementsToLabels) {

        final Set<ElementHandle> referencedHandles = findReferencedHandles(element, importedElementsToLabels);

        referencedHandles.stream().filter((referencedHandle) -> !importedElementsToExistingElements
                .containsKey(referencedHandle)).forEach(unmappedElements::add);

        // Tests the shared set, not only this element's references, so once any earlier element
        // has failed, every later call returns empty too. Failures are still collected for the
        // final error.
        if (!unmappedElements.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(serializedTransformer.replaceReferences(
                mapReferencedHandlesToMatching(referencedHandles, importedElementsToExistingElements), element));
    }

    private Map<ElementHandle, ElementHandle> mapReferencedHandlesToMatching(
            final Set<ElementHandle> referencedHandles,
            final Map<ElementHandle, ElementHandle> importedElementsToExistingElements) {

        // Collectors.toMap throws on null values, so this runs only after the check above
        // guarantees that every handle is mapped.
        return referencedHandles.stream().map(
                (handle) -> Maps.immutableEntry(handle, importedElementsToExistingElements.get(handle)))
                .collect(Collectors.toMap(Entry::getKey, Entry::getValue));
    }

    /**
     * Finds the handles of the imported elements referenced by the given element.
     */
    private Set<ElementHandle> findReferencedHandles(final Object createdElement,
            final Map<ElementHandle, String> importedElementsToLabels) {

        final Set<Entry<Object, ConfigurationType>> referencedIds = findReferencedIds(createdElement);
        return referencedIds.stream()
                .map((referencedId) -> mapToMatchingHandle(referencedId, importedElementsToLabels))
                .filter(Optional::isPresent).map(Optional::get).collect(Collectors.toSet());
    }

    private Optional<ElementHandle> mapToMatchingHandle(final Entry<Object, ConfigurationType> referencedId,
            final Map<ElementHandle, String> importedElementsToLabels) {
        // Matches by id and by assignable class, so an id shared by unrelated types doesn't match.
        // Ids with no imported handle are ignored, not reported as unmapped. If several handles
        // qualify, findAny picks any one of them.
        return importedElementsToLabels.keySet().stream()
                .filter((elementHandle) -> referencedId.getKey().equals(elementHandle.getId())
                        && referencedId.getValue().getConfigurationClass()
                                .isAssignableFrom(elementHandle.getElementClass()))
                .findAny();
    }

    private Set<Entry<Object, ConfigurationType>> findReferencedIds(final Object createdElement) {
        return configurationDependencyHandleProviders.stream()
                .map((provider) -> provider.getImmediateDependencyIds(createdElement)).flatMap(Collection::stream)
                .collect(ImmutableSet.toImmutableSet());

    }
}
