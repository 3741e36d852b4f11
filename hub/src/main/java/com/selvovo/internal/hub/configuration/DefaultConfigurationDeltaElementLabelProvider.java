/*
 * Builds a map from element handles to human-readable labels for every element touched by a
 * configuration delta: created, removed and updated elements, plus each one's immediate
 * dependencies and dependents. The public entry point fans out over each element list. Each
 * element resolves to its own label and one level of related elements, and every partial map is
 * merged with putAll, so a handle seen twice keeps the label from the last merge. Elements whose
 * class the label provider does not support are left out rather than causing a failure.
 */
package com.selvovo.internal.hub.configuration;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.spi.ConfigurationDelta;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaElementLabelProvider;
import com.selvovo.hub.configuration.spi.ConfigurationUpdateDelta;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.HubContextService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultConfigurationDeltaElementLabelProvider implements ConfigurationDeltaElementLabelProvider {

    private final ConfigurationDependencyProviders configurationDependencyProviders;
    private final LabelProvider labelProvider;
    private final HubContextService contextService;

    @Inject
    DefaultConfigurationDeltaElementLabelProvider(ConfigurationDependencyProviders configurationDependencyProviders, LabelProvider labelProvider,
            HubContextService contextService) {
        this.configurationDependencyProviders = configurationDependencyProviders;
        this.labelProvider = labelProvider;
        this.contextService = contextService;
    }

    /**
     * Merge order is created, then removed, then updated, so for a handle present in more than one
     * list the label from the updated list is the one kept.
     */
    @Override
    public Map<ElementHandle, String> getElementHandleToLabelMap(ConfigurationDelta delta) {
        Map<ElementHandle, String> elementHandlesToLabelMap = new HashMap<>();

        // Extract the elements
        elementHandlesToLabelMap.putAll(getElementHandleToLabelMap(delta.getCreatedElements()));
        elementHandlesToLabelMap.putAll(getElementHandleToLabelMap(delta.getRemovedElements()));
        elementHandlesToLabelMap.putAll(getElementHandleToLabelMapForUpdateDelta(delta.getUpdatedElements()));

        return elementHandlesToLabelMap;
    }

    private Map<ElementHandle, String> getElementHandleToLabelMapForUpdateDelta(List<ConfigurationUpdateDelta> updateDeltas) {
        Map<ElementHandle, String> elementHandlesToLabelMap = new HashMap<>();

        updateDeltas.stream().forEach(configurationUpdateDelta -> {
            // Both sides of an update are labelled so that handles present only in the old version
            // or only in the new one still appear; the original is merged last, so its label wins
            // when both sides share a handle.
            Map<ElementHandle, String> mapForUpdated = getElementHandleToLabelMap(configurationUpdateDelta.getUpdatedElement());
            Map<ElementHandle, String> mapForOriginal = getElementHandleToLabelMap(configurationUpdateDelta.getOriginalElement());

            elementHandlesToLabelMap.putAll(mapForUpdated);
            elementHandlesToLabelMap.putAll(mapForOriginal);
        });

        return elementHandlesToLabelMap;
    }

    /**
     * Extract the {@link ElementHandle} and human-readable label of the configuration elements and their dependencies/dependents
     */
    private Map<ElementHandle, String> getElementHandleToLabelMap(List<Object> elements) {
        Map<ElementHandle, String> elementHandlesToLabelMap = new HashMap<>();

        elements.stream().map(this::getElementHandleToLabelMap).forEach(elementHandlesToLabelMap::putAll);
        return elementHandlesToLabelMap;
    }

    private Map<ElementHandle, String> getElementHandleToLabelMap(Object element) {
        Map<ElementHandle, String> elementHandlesToLabelMap = new HashMap<>();

        getElementHandleToLabelForElement(element)
                .ifPresent(entry -> elementHandlesToLabelMap.put(entry.getKey(), entry.getValue()));

        // Dependencies and dependents go through one set so an element that is both is labelled
        // once; only the immediate level is included, not the transitive closure.
        Set<Object> relatedElements = new HashSet<>();
        relatedElements.addAll(configurationDependencyProviders.getImmediateDependencies(element));
        relatedElements.addAll(configurationDependencyProviders.getImmediateDependents(element));

        relatedElements.stream()
                .forEach(dependency -> getElementHandleToLabelForElement(dependency)
                        .ifPresent(entry -> elementHandlesToLabelMap.put(entry.getKey(), entry.getValue())));

        return elementHandlesToLabelMap;
    }

    private Optional<Map.Entry<ElementHandle, String>> getElementHandleToLabelForElement(Object element) {
        // getOnlyElement requires exactly one handle: an element yielding none throws
        // NoSuchElementException and one yielding two or more throws IllegalArgumentException,
        // which aborts building the whole map.
        ElementHandle handle = Iterables.getOnlyElement(contextService.create(element).getElementHandles());

        if (labelProvider.supportsConfigurationType(handle.getElementClass())) {
            return Optional.of(Maps.immutableEntry(handle, labelProvider.getLabel(element)));
        } else {
            return Optional.empty();
        }
    }

}
