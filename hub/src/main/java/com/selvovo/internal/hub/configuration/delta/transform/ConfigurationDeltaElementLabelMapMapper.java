package com.selvovo.internal.hub.configuration.delta.transform;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.selvovo.hub.configuration.ConfigurationDeltaTransformationLabelMappingResolver;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.HubContextService;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationDeltaElementLabelMapMapper {

    private final Provider<ConfigurationManagementService> configurationManagementService;
    private final LabelProvider labelProvider;
    private final HubContextService contextService;
    private final Set<ConfigurationDeltaTransformationLabelMappingResolver> labelMappingResolvers;

    /**
     * Result of the label matching: the mapping plus the imported handles whose several label
     * matches no resolver could settle. Both collections are kept as given.
     */
    static class MappingWithUnresolvable {
        private final Map<ElementHandle, ElementHandle> mapping;
        private final Set<ElementHandle> unresolvableElementsWithMultiplePossibleMappings;

        public MappingWithUnresolvable(final Map<ElementHandle, ElementHandle> mapping,
                final Set<ElementHandle> unresolvableElementsWithMultiplePossibleMappings) {
            this.mapping = mapping;
            this.unresolvableElementsWithMultiplePossibleMappings = unresolvableElementsWithMultiplePossibleMappings;
        }

        public Map<ElementHandle, ElementHandle> getMapping() {
            return mapping;
        }

        public Set<ElementHandle> getUnresolvableElementsWithMultiplePossibleMappings() {
            return unresolvableElementsWithMultiplePossibleMappings;
        }
    }

    @Inject
    public ConfigurationDeltaElementLabelMapMapper(
            final Provider<ConfigurationManagementService> configurationManagementService,
            final LabelProvider labelProvider,
            final HubContextService contextService,
            final Set<ConfigurationDeltaTransformationLabelMappingResolver> labelMappingResolvers) {
        this.configurationManagementService = configurationManagementService;
        this.labelProvider = labelProvider;
        this.contextService = contextService;
        this.labelMappingResolvers = labelMappingResolvers;
    }

    /**
     * <p>
     * Builds a mapping between {@link ElementHandle}s of elements in an imported configuration and
     * {@link ElementHandle}s of existing elements on this Hub instance, by matching the imported labels against the
     * labels of the existing elements of the same class.
     * </p>
     * <p>
     * Imported elements without any matching label are left out of the mapping. Elements created in the delta are
     * mapped to themselves. Imported elements with several matching labels are passed to an applicable
     * {@link ConfigurationDeltaTransformationLabelMappingResolver}; those that cannot be resolved are returned as
     * unresolvable.
     * </p>
     *
     * @param importedConfigurationElementHandlesToLabels mapping from {@link ElementHandle} of an element seen in the
     *            imported configuration to its label
     * @param createdElements the elements created in the delta
     */
    public MappingWithUnresolvable getMappingOfImportedElementsToExistingElements(
            final Map<ElementHandle, String> importedConfigurationElementHandlesToLabels,
            final List<Object> createdElements) {
        // Filled in three passes: single label matches, then self-mappings of created elements,
        // then resolver results for ambiguous handles.
        final Map<ElementHandle, ElementHandle> mapping = new HashMap<>();

        final ListMultimap<ElementHandle, ElementHandle> multipleMappingsToResolve = ArrayListMultimap.create();

        addMappingsForExistingElements(importedConfigurationElementHandlesToLabels, mapping, multipleMappingsToResolve);
        // Runs after the label pass, so a created element's self-mapping replaces any label match
        // found for the same handle.
        addSelfMappingForElementsCreatedInThisDelta(createdElements, mapping);

        final Set<ElementHandle> unresolvableElementsWithMultiplePossibleMappings = new LinkedHashSet<>();

        // Runs last so that resolvers see the full unambiguous mapping, and so that handles
        // already mapped, for example created ones, are skipped instead of being reported as
        // unresolvable.
        tryToResolveElementsWithMultiplePossibleMappings(multipleMappingsToResolve, mapping,
                unresolvableElementsWithMultiplePossibleMappings);

        return new MappingWithUnresolvable(mapping, unresolvableElementsWithMultiplePossibleMappings);
    }

    private void addMappingsForExistingElements(final Map<ElementHandle, String> importedConfigurationElementHandlesToLabels,
            final Map<ElementHandle, ElementHandle> mapping,
            final ListMultimap<ElementHandle, ElementHandle> multipleMappingsToResolve) {
        importedConfigurationElementHandlesToLabels.entrySet().stream()
                .map((importedEntry) -> getMatchingElementHandle(importedEntry, multipleMappingsToResolve))
                .filter(Optional::isPresent).map(Optional::get)
                .forEach((entry) -> mapping.put(entry.getKey(), entry.getValue()));
    }

    /**
     * 
     * @param importedEntry {@link ElementHandle} mapped to the label of the element located in the imported
     *            configuration
     * @param multipleMappingsToResolve filled with the candidates if more than one matching element is found
     * @return mapping from the {@link ElementHandle} passed, to the corresponding {@link ElementHandle} located on this
     *         Hub instance, or empty if there is no single match
     */
    private Optional<Entry<ElementHandle, ElementHandle>> getMatchingElementHandle(final Entry<ElementHandle, String> importedEntry,
            final ListMultimap<ElementHandle, ElementHandle> multipleMappingsToResolve) {
        final Class<?> clazz = importedEntry.getKey().getElementClass();
        // Lists every element of the class on each call, so the cost grows with imported entries
        // times existing elements of that class.
        final List<?> configurationElements = configurationManagementService.get()
                .getEffectiveConfigurationPersistenceService(clazz).list();

        final List<?> matchingElements = configurationElements.stream()
                .filter((element) -> importedEntry.getValue().equals(labelProvider.getLabel(element)))
                .collect(Collectors.toList());
        // Zero matches gives empty and the handle stays unmapped; several matches give empty and
        // the candidates are recorded for later resolution.
        return getMatchingElement(matchingElements, importedEntry.getKey(), multipleMappingsToResolve)
                .map(this::toElementHandle)
                .map((elementHandle) -> Maps.immutableEntry(importedEntry.getKey(), elementHandle));
    }

    private void addSelfMappingForElementsCreatedInThisDelta(final List<Object> createdElements,
            final Map<ElementHandle, ElementHandle> mapping) {
        createdElements.stream().map(this::toElementHandle).forEach((handle) -> mapping.put(handle, handle));
    }

    private Optional<?> getMatchingElement(final List<?> matchingElements,
            final ElementHandle originalElement,
            final ListMultimap<ElementHandle, ElementHandle> multipleMappingsToResolve) {
        if (matchingElements.isEmpty()) {
            return Optional.empty();
        }
        if (matchingElements.size() == 1) {
            return Optional.of(matchingElements.get(0));
        }
        // With several matches, all candidates are kept in label-match order under the imported
        // handle, and no mapping is produced at this stage.
        multipleMappingsToResolve.putAll(originalElement,
                matchingElements.stream().map(this::toElementHandle).collect(Collectors.toList()));
        return Optional.empty();
    }

    /**
     * Tries to resolve the mapping from an imported {@link ElementHandle} to the {@link ElementHandle} of an element
     * present on this Hub instance for elements whose label matched multiple elements on this Hub.
     * 
     * @param multipleMappingsToResolve map of ElementHandle from an imported configuration to possible matches on this
     *            Hub instance
     * @param mapping unambiguous mapping of {@link ElementHandle}s from an imported configuration to
     *            {@link ElementHandle}s located on this Hub instance
     * @param unresolvableElementsWithMultiplePossibleMappings elements with multiple possible matches on this Hub
     *            instance that could not be resolved
     */
    private void tryToResolveElementsWithMultiplePossibleMappings(final ListMultimap<ElementHandle, ElementHandle> multipleMappingsToResolve,
            final Map<ElementHandle, ElementHandle> mapping,
            final Set<ElementHandle> unresolvableElementsWithMultiplePossibleMappings) {
        multipleMappingsToResolve.keySet().forEach((originalHandle) -> {
            // Skipping handles that are already mapped keeps a created element's self-mapping from
            // being overwritten or flagged as unresolvable.
            if (!mapping.containsKey(originalHandle)) {
                final Optional<ElementHandle> resolvedMapping = tryToResolveElementWithMultiplePossibleMappings(
                        originalHandle, multipleMappingsToResolve.get(originalHandle), mapping);
                if (resolvedMapping.isPresent()) {
                    mapping.put(originalHandle, resolvedMapping.get());
                } else {
                    unresolvableElementsWithMultiplePossibleMappings.add(originalHandle);
                }
            }
        });
    }

    private Optional<ElementHandle> tryToResolveElementWithMultiplePossibleMappings(
            final ElementHandle handle,
            final List<ElementHandle> possibleMappings,
            final Map<ElementHandle, ElementHandle> mapping) {
        final Optional<ConfigurationDeltaTransformationLabelMappingResolver> labelMappingResolver = labelMappingResolvers
                .stream().filter((resolver) -> resolver.isApplicable(handle)).findFirst();
        return labelMappingResolver.isPresent() ? labelMappingResolver.get().resolve(possibleMappings, mapping)
                : Optional.empty();
    }

    private ElementHandle toElementHandle(Object element) {
        // getOnlyElement throws if the context yields no handle or more than one, so every element
        // passed here must map to exactly one handle.
        return Iterables.getOnlyElement(contextService.create(element).getElementHandles());
    }
}
