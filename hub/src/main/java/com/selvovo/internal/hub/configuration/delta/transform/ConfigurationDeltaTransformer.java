/*
 * Rewrites a delta that refers to elements of an imported configuration into one that targets the
 * matching elements on this Hub. A label-based mapping from imported handles to local handles is
 * built first. Created, updated and removed elements are then rewritten in that order, and each
 * step adds the handles it cannot map to one shared set. Created elements go first so that updates
 * and removals aimed at them can match the rewritten instances. Failures are gathered instead of
 * being thrown per element, and one exception listing every unmapped element, split into not found
 * and ambiguous, is thrown at the end.
 */
package com.selvovo.internal.hub.configuration.delta.transform;

import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.exceptions.ConfigurationDeltaTransformationException;
import com.selvovo.hub.configuration.spi.ConfigurationDelta;
import com.selvovo.hub.configuration.spi.ConfigurationUpdateDelta;
import com.selvovo.hub.context.ElementHandle;

import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationDeltaTransformer {

    /**
     * Builds the imported-to-local handle mapping from labels, including self-mappings for the
     * delta's created elements.
     */
    private final ConfigurationDeltaElementLabelMapMapper configurationDeltaElementLabelMapMapper;
    /**
     * Locates the local or newly created element for removed elements; updates reach it through
     * the update transformer.
     */
    private final MatchingElementFinder matchingElementFinder;
    private final ReferencedElementTransformer referencedElementTransformer;
    private final UpdatedElementTransformer updatedElementTransformer;
    private final ConfigurationTypeService configurationTypeService;

    /**
     * All collaborators arrive by constructor injection and are stateless here, so per-call state
     * travels only through method arguments.
     */
    @Inject
    public ConfigurationDeltaTransformer(
            final ConfigurationDeltaElementLabelMapMapper configurationDeltaElementLabelMapMapper,
            final MatchingElementFinder matchingElementFinder,
            final ReferencedElementTransformer referencedElementTransformer,
            final UpdatedElementTransformer updatedElementTransformer,
            final ConfigurationTypeService configurationTypeService) {
        this.configurationDeltaElementLabelMapMapper = configurationDeltaElementLabelMapMapper;
        this.matchingElementFinder = matchingElementFinder;
        this.referencedElementTransformer = referencedElementTransformer;
        this.updatedElementTransformer = updatedElementTransformer;
        this.configurationTypeService = configurationTypeService;
    }

    /**
     * <p>
     * Transforms a configuration delta referencing elements of an imported configuration into a configuration delta
     * referencing the matching elements on this Hub instance.
     * </p>
     * <p>
     * References in created and updated elements are replaced using the mapping built by
     * {@link ConfigurationDeltaElementLabelMapMapper#getMappingOfImportedElementsToExistingElements(Map, List)}.
     * Updated and removed elements are matched to elements created in the delta or to existing elements on this Hub.
     * </p>
     * If any element cannot be mapped, a {@link ConfigurationDeltaTransformationException} is thrown, listing the
     * elements that were not found and those with multiple possible matches.
     * 
     * @param importedDelta the delta of the imported configuration
     * @param configurationElementHandlesToLabels mapping from {@link ElementHandle}s of the imported configuration to
     *            their labels
     * @return the transformed delta
     */
    public ConfigurationDelta transform(final ConfigurationDelta importedDelta,
            final Map<ElementHandle, String> configurationElementHandlesToLabels) {
        // building a mapping between elements in an imported configuration and existing elements,
        // keeping the ones with multiple possible mappings for informative error messages
        final ConfigurationDeltaElementLabelMapMapper.MappingWithUnresolvable mappingWithUnresolvable = configurationDeltaElementLabelMapMapper
                .getMappingOfImportedElementsToExistingElements(configurationElementHandlesToLabels,
                        importedDelta.getCreatedElements());
        // Holds unique label matches, created elements mapped to themselves, and ambiguous matches
        // settled by a resolver.
        final Map<ElementHandle, ElementHandle> importedElementsToExistingElements = mappingWithUnresolvable
                .getMapping();
        // Ambiguous handles no resolver could settle; used only to word the error, and it is
        // narrowed in place when the message is built.
        final Set<ElementHandle> elementsWithMultiplePossibleMappings = mappingWithUnresolvable
                .getUnresolvableElementsWithMultiplePossibleMappings();

        // Shared by all three phases; insertion order fixes the order of names in the error, and a
        // handle referenced many times is listed once.
        final Set<ElementHandle> unmappedElements = new LinkedHashSet<>();

        // replacing references in the elements created in the delta
        final List<Object> createdElements = transformCreatedElements(
                importedDelta.getCreatedElements(),
                importedElementsToExistingElements,
                unmappedElements,
                configurationElementHandlesToLabels);

        // applying the updates to the matching elements and replacing their references
        final List<ConfigurationUpdateDelta> updatedElements = transformUpdatedElements(
                importedDelta.getUpdatedElements(),
                importedElementsToExistingElements,
                unmappedElements,
                configurationElementHandlesToLabels,
                createdElements);

        // transforming removed elements
        final List<Object> removedElements = transformRemovedElements(
                importedDelta.getRemovedElements(),
                importedElementsToExistingElements,
                unmappedElements,
                createdElements);

        // Checked only after all three phases, so one message names every problem rather than just
        // the first one met.
        if (!unmappedElements.isEmpty()) {
            throw new ConfigurationDeltaTransformationException(
                    buildUnmappedElementExceptionString(unmappedElements,
                            elementsWithMultiplePossibleMappings,
                            configurationElementHandlesToLabels));
        }
        // Reached only when every reference and target was mapped, so no entry was dropped from
        // the three lists.
        return new ConfigurationDelta(createdElements, updatedElements, removedElements);
    }

    /**
     * Once the shared set is non-empty, the reference transformer returns empty for every later
     * element, so the returned list is only complete on success.
     */
    private List<Object> transformCreatedElements(
            final List<Object> createdElements,
            final Map<ElementHandle, ElementHandle> importedElementsToExistingElements,
            final Set<ElementHandle> unmappedElements,
            final Map<ElementHandle, String> importedElementsToLabels) {
        return transformElements(createdElements,
                (createdElement) -> referencedElementTransformer.transform(createdElement,
                        importedElementsToExistingElements, unmappedElements, importedElementsToLabels));
    }

    /**
     * Receives the already rewritten created elements so that an update aimed at an element
     * created in this delta applies to the rewritten instance.
     */
    private List<ConfigurationUpdateDelta> transformUpdatedElements(
            final List<ConfigurationUpdateDelta> updatedElements,
            final Map<ElementHandle, ElementHandle> importedElementsToExistingElements,
            final Set<ElementHandle> unmappedElements,
            final Map<ElementHandle, String> importedElementsToLabels,
            final List<Object> createdElements) {
        return transformElements(updatedElements,
                (updatedElement) -> transformUpdatedElement(updatedElement,
                        importedElementsToExistingElements, unmappedElements, importedElementsToLabels,
                        createdElements));
    }

    /**
     * Each removed element is replaced by its created or local counterpart; one with no mapping is
     * recorded as unmapped and left out.
     */
    private List<Object> transformRemovedElements(
            final List<Object> removedElements,
            final Map<ElementHandle, ElementHandle> importedElementsToExistingElements,
            final Set<ElementHandle> unmappedElements,
            final List<Object> createdElements) {
        return transformElements(removedElements,
                (removedElement) -> matchingElementFinder.findMatchingElement(removedElement,
                        importedElementsToExistingElements, unmappedElements, createdElements));
    }

    /**
     * Delegates to the update transformer, which finds the target, applies the update and then
     * rewrites references.
     */
    private Optional<ConfigurationUpdateDelta> transformUpdatedElement(final ConfigurationUpdateDelta updatedElement,
            final Map<ElementHandle, ElementHandle> importedElementsToExistingElements,
            final Set<ElementHandle> unmappedElements,
            final Map<ElementHandle, String> importedElementsToLabels,
            final List<Object> createdElements) {
        return updatedElementTransformer.transform(updatedElement,
                importedElementsToExistingElements, unmappedElements,
                importedElementsToLabels, createdElements);
    }

    /**
     * Keeps order and drops empty results; for example, inputs a, b, c where b yields empty give
     * a', c'.
     */
    private <T> List<T> transformElements(final List<T> elements,
            final Function<T, Optional<T>> transform) {
        return elements.stream().map(transform).filter(Optional::isPresent).map(Optional::get)
                .collect(Collectors.toList());
    }

    private String buildUnmappedElementExceptionString(final Set<ElementHandle> unmappedElements,
            final Set<ElementHandle> elementsWithMultiplePossibleMappings,
            final Map<ElementHandle, String> importedElementsToLabels) {
        // Built from up to two sentences, each present only when its set has entries.
        String message = "";
        // unmapped elements with multiple possible matches are reported separately from those not found at all
        elementsWithMultiplePossibleMappings.retainAll(unmappedElements);
        // After the two set operations each handle is in exactly one group; for example, unmapped
        // {A, B} and ambiguous {B, C} become not found {A} and ambiguous {B}, since C never failed
        // a lookup. Both sets are changed in place.
        unmappedElements.removeAll(elementsWithMultiplePossibleMappings);
        if (!unmappedElements.isEmpty()) {
            message += formatNotFound(unmappedElements, importedElementsToLabels);
        }
        // The space separator is added only when both sentences are present.
        if (!unmappedElements.isEmpty() && !elementsWithMultiplePossibleMappings.isEmpty()) {
            message += " ";
        }
        if (!elementsWithMultiplePossibleMappings.isEmpty()) {
            message += formatDuplicates(elementsWithMultiplePossibleMappings, importedElementsToLabels);
        }
        return message;
    }

    /**
     * First sentence: handles with no match at all on this Hub.
     */
    private String formatNotFound(final Set<ElementHandle> unmappedElements,
            final Map<ElementHandle, String> importedElementsToLabels) {
        return formatUnmappedElementException(
                "Failed to find the following elements in this Hub instance: {0}.", unmappedElements,
                importedElementsToLabels);
    }

    /**
     * Second sentence: handles whose label matched several local elements and stayed unresolved.
     */
    private String formatDuplicates(final Set<ElementHandle> elementsWithMultiplePossibleMappings,
            final Map<ElementHandle, String> importedElementsToLabels) {
        return formatUnmappedElementException(
                "Found multiple possible matches for the following elements in this Hub instance: {0}.",
                elementsWithMultiplePossibleMappings,
                importedElementsToLabels);
    }

    /**
     * Each handle is rendered as its imported label followed by its type label in parentheses, the
     * items are joined with comma and space, and the result fills {0}; for example, two elements
     * give "Failed to find the following elements in this Hub instance: Main (Port), Spare
     * (Port).".
     */
    private String formatUnmappedElementException(final String errorMessage,
            final Set<ElementHandle> elementsWithMultiplePossibleMappings,
            final Map<ElementHandle, String> importedElementsToLabels) {
        return MessageFormat.format(errorMessage,
                elementsWithMultiplePossibleMappings.stream()
                        .map((elementHandle) -> MessageFormat.format("{0} ({1})",
                                importedElementsToLabels.get(elementHandle),
                                configurationTypeService
                                        .getConfigurationType(elementHandle.getElementClass()).getTypeLabel()))
                        .collect(Collectors.joining(", ")));
    }
}
