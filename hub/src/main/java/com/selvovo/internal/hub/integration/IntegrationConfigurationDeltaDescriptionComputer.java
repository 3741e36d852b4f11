/*
 * Builds a readable change description for an integration configuration delta. toDescription takes
 * the reflective field diff as its base list and appends entries from the style, collection pair,
 * shared filter and behaviour override steps. It then rebuilds the element descriptor with a label
 * from the caller's id-to-label map. Each step checks whether the delta has an original element:
 * without one, current values are listed as single values; with one, values are turned into
 * strings and compared as lists through DescriptionDelta. Apart from its three injected
 * collaborators, held in final fields, the class keeps no state.
 */
package com.selvovo.internal.hub.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.ChangedValue;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.SingleChangedValue;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.UpdatedChangedValue;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDescription;
import com.selvovo.hub.configuration.spi.ConfigurationElementDelta;
import com.selvovo.hub.configuration.spi.ConfigurationElementDeltaDescriptionComputer;
import com.selvovo.hub.configuration.spi.ReflectiveConfigurationElementDeltaDescriptionComputer;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationBehaviourOverride;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.integration.SharedFilter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Describes changes to an Integration: starts from the reflective field diff, skipping
 * "processingEnabled", then appends style, collection pair, shared filter and behaviour override
 * changes in that order.
 */
@Component
public class IntegrationConfigurationDeltaDescriptionComputer implements ConfigurationElementDeltaDescriptionComputer {

    /**
     * Supplies the base list of field-level changes and the element descriptor whose element id
     * and configuration type are reused in computeDescription.
     */
    private final ReflectiveConfigurationElementDeltaDescriptionComputer reflectiveConfigurationElementDeltaDescriptionComputer;

    /**
     * Called with the delta and the label map; its entries are appended after the style entry and
     * before the shared filter entries.
     */
    private final CollectionPairConfigurationDeltaDescriptionComputer collectionPairConfigurationDeltaDescriptionComputer;
    /**
     * Used only inside formatSharedFilter, to turn each filter predicate into text.
     */
    private final ArtifactFilterConfigurationDeltaDescriptionComputer artifactFilterPredicateConfigurationDeltaDescriptionComputer;

    /**
     * Multiset-style difference between two description lists, computed by comparing formatted
     * strings rather than the objects themselves.
     */
    private static final class DescriptionDelta {

        /**
         * Strings in the current list but not in the original, kept in current-list order.
         */
        private final List<String> addedDescriptions;
        /**
         * Strings in the original list but not in the current one, kept in original-list order.
         */
        private final List<String> removedDescriptions;

        /**
         * Two items that format to the same text count as equal, so they never appear as both
         * added and removed.
         */
        DescriptionDelta(List<String> originalDescriptions, List<String> currentDescriptions) {
            // Current minus original gives additions; the next line swaps the arguments to get
            // removals.
            addedDescriptions = computeDifference(currentDescriptions, originalDescriptions);
            removedDescriptions = computeDifference(originalDescriptions, currentDescriptions);

        }

        /**
         * removeAll drops every copy of a matching string, so duplicates in source that also occur
         * once in target all vanish. For example, [a, a, b] minus [a] gives [b].
         */
        private List<String> computeDifference(List<String> source, List<String> target) {
            List<String> difference = new ArrayList<>(source);
            // Membership uses String.equals, so matching is on exact, case-sensitive text.
            difference.removeAll(target);
            // ImmutableList.copyOf rejects null elements, so a null formatted value, such as a
            // null override id, fails here with NullPointerException.
            return ImmutableList.copyOf(difference);
        }

        public List<String> getAddedDescriptions() {
            return addedDescriptions;
        }

        public List<String> getRemovedDescriptions() {
            return removedDescriptions;
        }
    }

    /**
     * Package-private constructor; the container supplies the three collaborators.
     */
    @Inject
    IntegrationConfigurationDeltaDescriptionComputer(ReflectiveConfigurationElementDeltaDescriptionComputer reflectiveConfigurationElementDeltaDescriptionComputer,
            CollectionPairConfigurationDeltaDescriptionComputer collectionPairConfigurationDeltaDescriptionComputer,
            ArtifactFilterConfigurationDeltaDescriptionComputer artifactFilterPredicateConfigurationDeltaDescriptionComputer) {
        this.reflectiveConfigurationElementDeltaDescriptionComputer = reflectiveConfigurationElementDeltaDescriptionComputer;
        this.collectionPairConfigurationDeltaDescriptionComputer = collectionPairConfigurationDeltaDescriptionComputer;
        this.artifactFilterPredicateConfigurationDeltaDescriptionComputer = artifactFilterPredicateConfigurationDeltaDescriptionComputer;
    }

    /**
     * The delta type is copied unchanged into the result. The helpers cast both the element and
     * the original to Integration, so this must only run for deltas whose class isApplicable
     * accepts.
     */
    @Override
    public ConfigurationElementDeltaDescription toDescription(ConfigurationElementDelta delta,
            Map<Object, String> elementIdToLabelMap) {
        // "processingEnabled" is excluded from the reflective diff, so toggling it alone produces
        // no change entry from that step.
        ConfigurationElementDeltaDescription reflectiveDescription = reflectiveConfigurationElementDeltaDescriptionComputer
                .toDescription(delta, elementIdToLabelMap, ImmutableSet.of("processingEnabled"));

        // Copied into a mutable list because the later steps append to it; the reflective result's
        // own list is not modified.
        List<ConfigurationElementDeltaChangeDescription> changes = new ArrayList<>(reflectiveDescription.getChanges());

        // integration style
        computeIntegrationStyleChange(delta).ifPresent(changes::add);

        // collection pairs
        changes.addAll(collectionPairConfigurationDeltaDescriptionComputer.computeCollectionPairChange(delta,
                elementIdToLabelMap));

        // shared filters
        changes.addAll(computeSharedFilterChange(delta, elementIdToLabelMap));

        // behaviour overrides
        changes.addAll(computeBehaviourOverrideChange(delta));

        // The element label comes from elementIdToLabelMap rather than from the reflective
        // descriptor, so the map must hold the integration id.
        return new ConfigurationElementDeltaDescription(computeDescription(delta.getElement(), elementIdToLabelMap,
                reflectiveDescription.getElementDescriptor()), changes, delta.getType());
    }

    // Integration Style
    private Optional<ConfigurationElementDeltaChangeDescription> computeIntegrationStyleChange(
            ConfigurationElementDelta delta) {
        // With no original element, the delta is a creation, so the current style is reported as a
        // single value.
        IntegrationStyle current = ((Integration) delta.getElement()).getIntegrationStyle();

        if (!delta.getOriginalElement().isPresent()) {
            // A created integration always gets this entry, even though there is no earlier style
            // to compare against.
            return Optional.of(new ConfigurationElementDeltaChangeDescription("Integration Style",
                    ImmutableList.of(new SingleChangedValue(formatIntegrationStyle(current)))));
        }

        // Integration.class.cast throws ClassCastException if the original element is not an
        // Integration.
        IntegrationStyle original = Integration.class.cast(delta.getOriginalElement().get()).getIntegrationStyle();
        // Styles are compared by id only, so a label change under the same id reports nothing.
        if (current.getId().equals(original.getId())) {
            return Optional.empty();
        }

        // Example: original style with id 1 and label A, current style with id 2 and label B,
        // gives one UpdatedChangedValue from A to B.
        return Optional.of(new ConfigurationElementDeltaChangeDescription("Integration Style Updated",
                ImmutableList.of(new UpdatedChangedValue(formatIntegrationStyle(original),
                        formatIntegrationStyle(current)))));
    }

    /**
     * Only the label is shown; the id used for comparison never appears in the output.
     */
    private String formatIntegrationStyle(IntegrationStyle style) {
        return style.getLabel();
    }

    // Shared Filters
    private List<ConfigurationElementDeltaChangeDescription> computeSharedFilterChange(ConfigurationElementDelta delta,
            Map<Object, String> elementIdToLabelMap) {
        // Shared filters are a List, so their order carries over into the creation entry and into
        // the added and removed lists.
        List<SharedFilter> sharedFilters = Integration.class.cast(delta.getElement()).getSharedFilters();

        if (!delta.getOriginalElement().isPresent()) {
            // On creation an empty filter list yields no entry, rather than an entry with no
            // values.
            if (!sharedFilters.isEmpty()) {
                // Each filter becomes one SingleChangedValue holding its formatted text.
                return ImmutableList.of(new ConfigurationElementDeltaChangeDescription("Shared Filters",
                        formatListToSingleChangedValues(sharedFilters,
                                filter -> formatSharedFilter(filter, elementIdToLabelMap))));
            }

            return ImmutableList.of();
        }

        List<SharedFilter> originalFilters = Integration.class.cast(delta.getOriginalElement().get())
                .getSharedFilters();

        // Filters are compared by their formatted text. A change in a collection label therefore
        // shows as one filter removed and another added.
        List<String> sharedFiltersDescriptions = sharedFilters.stream()
                .map(filter -> formatSharedFilter(filter, elementIdToLabelMap)).collect(Collectors.toList());
        // Both lists resolve collection ids through the same label map passed to this call.
        List<String> originalFiltersDescriptions = originalFilters.stream()
                .map(filter -> formatSharedFilter(filter, elementIdToLabelMap)).collect(Collectors.toList());

        // Original first, current second, matching the constructor's parameters; swapping them
        // would report additions as removals.
        DescriptionDelta descriptionDelta = new DescriptionDelta(originalFiltersDescriptions,
                sharedFiltersDescriptions);

        List<ConfigurationElementDeltaChangeDescription> description = new ArrayList<>();
        // Added entries come before removed ones; when the two lists have no differing strings, an
        // empty list is returned.
        if (!descriptionDelta.getAddedDescriptions().isEmpty()) {
            description.add(new ConfigurationElementDeltaChangeDescription("Shared Filters Added",
                    formatListToSingleChangedValues(descriptionDelta.getAddedDescriptions())));
        }
        if (!descriptionDelta.getRemovedDescriptions().isEmpty()) {
            description.add(new ConfigurationElementDeltaChangeDescription("Shared Filters Removed",
                    formatListToSingleChangedValues(descriptionDelta.getRemovedDescriptions())));
        }

        return description;
    }

    /**
     * Example: collection ids c1 and c2, where only c1 maps to the label Main, plus one predicate
     * formatted as p, gives "Shared Filter: (Collections: [Main, c2], Filters: [p])".
     */
    private String formatSharedFilter(SharedFilter filter, Map<Object, String> elementIdToLabelMap) {
        // An id with no label in the map falls back to the id itself, so a missing label does not
        // fail here, unlike in computeDescription.
        String collectionLabels = filter.getCollectionIds().stream()
                .map(id -> elementIdToLabelMap.getOrDefault(id, id))
                .collect(Collectors.joining(", ", "[", "]"));
        String predicates = filter.getPredicates().stream()
                .map(artifactFilterPredicateConfigurationDeltaDescriptionComputer::formatArtifactFilterPredicate)
                .collect(Collectors.joining(", ", "[", "]"));
        return MessageFormat.format("Shared Filter: (Collections: {0}, Filters: {1})", collectionLabels, predicates);
    }

    // Behaviour Overrides
    private List<ConfigurationElementDeltaChangeDescription> computeBehaviourOverrideChange(
            ConfigurationElementDelta delta) {
        // Overrides come as a Set, so each list built from them is sorted before it is compared or
        // output, giving a stable order.
        Set<IntegrationBehaviourOverride> overrides = Integration.class.cast(delta.getElement())
                .getBehaviourOverrides();

        if (!delta.getOriginalElement().isPresent()) {
            // Override ids are sorted so the output order does not depend on Set iteration order.
            List<ChangedValue> changedValues = overrides.stream().map(this::formatIntegrationBehaviourOverride)
                    .sorted().map(SingleChangedValue::new).collect(Collectors.toList());

            // An empty override set yields no entry rather than an entry with no values.
            if (changedValues.isEmpty()) {
                return ImmutableList.of();
            }

            return ImmutableList.of(new ConfigurationElementDeltaChangeDescription("Behaviour Overrides",
                    changedValues));
        }

        Set<IntegrationBehaviourOverride> originalOverrides = Integration.class
                .cast(delta.getOriginalElement().get()).getBehaviourOverrides();
        // Sorting both sides puts added and removed ids in ascending string order. Example:
        // original {x, y} and current {y, z} give added [z] and removed [x].
        DescriptionDelta descriptionDelta = new DescriptionDelta(
                originalOverrides.stream().map(this::formatIntegrationBehaviourOverride).sorted()
                        .collect(Collectors.toList()),
                overrides.stream().map(this::formatIntegrationBehaviourOverride).sorted().collect(Collectors.toList()));

        // Added entries come before removed ones, as for shared filters.
        List<ConfigurationElementDeltaChangeDescription> changeDescriptions = new ArrayList<>();
        if (!descriptionDelta.getAddedDescriptions().isEmpty()) {
            changeDescriptions.add(new ConfigurationElementDeltaChangeDescription("Behaviour Overrides Added",
                    formatListToSingleChangedValues(descriptionDelta.getAddedDescriptions())));
        }
        if (!descriptionDelta.getRemovedDescriptions().isEmpty()) {
            changeDescriptions.add(new ConfigurationElementDeltaChangeDescription("Behaviour Overrides Removed",
                    formatListToSingleChangedValues(descriptionDelta.getRemovedDescriptions())));
        }

        return changeDescriptions;
    }

    /**
     * An override is represented only by its id, so changes to other properties of an override
     * with the same id are invisible to this comparison.
     */
    private String formatIntegrationBehaviourOverride(IntegrationBehaviourOverride override) {
        return override.getId();
    }

    // Changed Values
    private List<ChangedValue> formatListToSingleChangedValues(List<String> list) {
        // Used when the strings are already formatted; the identity function keeps them as they
        // are.
        return formatListToSingleChangedValues(list, Function.identity());
    }

    private <T> List<ChangedValue> formatListToSingleChangedValues(List<T> list, Function<T, String> formatter) {
        // Keeps input order and creates one SingleChangedValue per element, with no deduplication.
        return list.stream().map(formatter::apply).map(SingleChangedValue::new).collect(Collectors.toList());
    }

    @Override
    public boolean isApplicable(Class<?> configurationClass) {
        // Accepts Integration and any subclass; the casts throughout this class rely on that.
        return Integration.class.isAssignableFrom(configurationClass);
    }

    /**
     * Keeps the reflective descriptor's element id and configuration type and replaces only the
     * label with the one from the map.
     */
    private ConfigurationElementDescription computeDescription(Object integration,
            Map<Object, String> elementIdToLabelMap, ConfigurationElementDescription reflectiveDescription) {
        // Throws NullPointerException when the map has no label for the integration id.
        String label = Preconditions.checkNotNull(elementIdToLabelMap.get(Integration.class.cast(integration).getId()));
        return new ConfigurationElementDescription(reflectiveDescription.getElementId(), label,
                reflectiveDescription.getConfigurationType());
    }
}
