/*
 * Builds readable change descriptions for the collection pairs of an integration configuration.
 * computeCollectionPairChange reads the pairs of the current Integration. When no original exists,
 * it describes every pair as it stands. Otherwise it matches pairs on source and target collection
 * IDs and sorts them into added, removed and updated groups. Each pair is rendered into a
 * fixed-order list of optional strings, and updates compare those lists slot by slot; the change
 * detection override is described separately through an injected computer. Two other injected
 * computers supply the artifact filter and routing text, and collection IDs are shown as labels
 * whenever the caller's map has one.
 */
package com.selvovo.internal.hub.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.MoreCollectors;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.configuration.spi.ConfigurationElementDelta;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.AttachmentFlow;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.CommentFlow;
import com.selvovo.hub.integration.ConditionalFieldFlowList;
import com.selvovo.hub.integration.ConflictResolution;
import com.selvovo.hub.integration.ConflictResolutionStrategy;
import com.selvovo.hub.integration.FieldConflictResolution;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.TwinlessUpdate;
import com.selvovo.hub.integration.filter.ArtifactFilter;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.WorklogFilter;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.settings.changedetection.ChangeDetectionConfigurationDeltaDescriptionComputer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class CollectionPairConfigurationDeltaDescriptionComputer {
    /**
     * Formats whole artifact filters for the filter slot and single predicates for the conditions
     * of conditional field flows.
     */
    private final ArtifactFilterConfigurationDeltaDescriptionComputer artifactFilterPredicateConfigurationDeltaDescriptionComputer;
    /**
     * Returns an Optional, so a routing that formats to nothing leaves the routing slot empty
     * rather than holding an empty string.
     */
    private final RoutingConfigurationDeltaDescriptionComputer routingConfigurationDeltaDescriptionComputer;
    /**
     * Describes the change detection override both as single values (described, added and removed
     * pairs) and as an update diff between two overrides.
     */
    private final ChangeDetectionConfigurationDeltaDescriptionComputer changeDetectionDescriptionComputer;

    /**
     * Constructor injection keeps all three collaborators final; they are required for every call.
     */
    @Inject
    CollectionPairConfigurationDeltaDescriptionComputer(
            ArtifactFilterConfigurationDeltaDescriptionComputer artifactFilterPredicateConfigurationDeltaDescriptionComputer,
            RoutingConfigurationDeltaDescriptionComputer routingConfigurationDeltaDescriptionComputer,
            ChangeDetectionConfigurationDeltaDescriptionComputer changeDetectionDescriptionComputer) {
        this.artifactFilterPredicateConfigurationDeltaDescriptionComputer = artifactFilterPredicateConfigurationDeltaDescriptionComputer;
        this.routingConfigurationDeltaDescriptionComputer = routingConfigurationDeltaDescriptionComputer;
        this.changeDetectionDescriptionComputer = changeDetectionDescriptionComputer;
    }

    /**
     * The delta element must be an Integration, since the cast fails with ClassCastException
     * otherwise. Results come back in group order: added, then removed, then updated.
     */
    List<ConfigurationElementDeltaChangeDescription> computeCollectionPairChange(ConfigurationElementDelta delta,
            Map<Object, String> elementIdToLabelMap) {
        List<CollectionPair> current = ((Integration) delta.getElement()).getCollectionPairs();
        // No original element means the whole integration is new, so each pair is titled
        // "Collection Pair (...)" with no "Added" suffix.
        if (!delta.getOriginalElement().isPresent()) {
            return current.stream().map(pair -> collectionPair(pair, elementIdToLabelMap)).collect(Collectors.toList());
        }
        // The original side is cast the same way and its pairs become the baseline for the three
        // comparisons below.
        List<CollectionPair> original = Integration.class.cast(delta.getOriginalElement().get())
                .getCollectionPairs();

        List<ConfigurationElementDeltaChangeDescription> descriptions = new ArrayList<>();
        // The appends are ordered so that callers see additions first, then removals, then
        // updates; reordering them changes the output order.
        descriptions.addAll(addedCollectionPairs(current, original, elementIdToLabelMap));
        descriptions.addAll(removedCollectionPairs(current, original, elementIdToLabelMap));
        descriptions.addAll(updatedCollectionPairs(current, original, elementIdToLabelMap));

        return descriptions;
    }

    private List<ConfigurationElementDeltaChangeDescription> addedCollectionPairs(List<CollectionPair> current,
            List<CollectionPair> original, Map<Object, String> elementIdToLabelMap) {
        // Keeps current pairs whose source and target IDs match no original pair; each check scans
        // the whole original list.
        return current.stream() //
                .filter(currentPair -> !original.stream().anyMatch(sameCollectionIdsAs(currentPair))) //
                .map(pair -> addedCollectionPair(pair, elementIdToLabelMap)) //
                .collect(Collectors.toList());
    }

    private List<ConfigurationElementDeltaChangeDescription> removedCollectionPairs(List<CollectionPair> current,
            List<CollectionPair> original, Map<Object, String> elementIdToLabelMap) {
        // The mirror of the added case: original pairs whose IDs match no current pair.
        return original.stream() //
                .filter(originalPair -> !current.stream().anyMatch(sameCollectionIdsAs(originalPair))) //
                .map(pair -> removedCollectionPair(pair, elementIdToLabelMap)) //
                .collect(Collectors.toList());
    }

    private List<ConfigurationElementDeltaChangeDescription> updatedCollectionPairs(List<CollectionPair> current,
            List<CollectionPair> original, Map<Object, String> elementIdToLabelMap) {
        // Pairs that match but have identical descriptions yield an empty Optional, and flatMap
        // drops them, so only real changes remain.
        return getUpdatedCollectionPairsEntries(current, original).stream() //
                .map(entry -> updatedCollectionPair(entry.getKey(), entry.getValue(), elementIdToLabelMap)) //
                .flatMap(Optional::stream) //
                .collect(Collectors.toList());
    }

    /**
     * Returns one (original, current) entry for each original pair that has an ID match; with
     * several matching current pairs, findAny takes one of them.
     */
    private List<Map.Entry<CollectionPair, CollectionPair>> getUpdatedCollectionPairsEntries(
            List<CollectionPair> current, List<CollectionPair> original) {
        // for every original -> find current match and then pair(original, current) if present
        return original.stream() //
                .map(originalPair -> current.stream() //
                        .filter(sameCollectionIdsAs(originalPair)) //
                        .map(currentPair -> Maps.immutableEntry(originalPair, currentPair)) //
                        .findAny())
                .flatMap(Optional::stream) //
                .collect(Collectors.toList());
    }

    // matches any other pair that has the same source and target collection IDs as the provided pair
    private Predicate<CollectionPair> sameCollectionIdsAs(CollectionPair pair) {
        // Both IDs must be equal; a null source or target ID on the other pair throws
        // NullPointerException here.
        return otherPair -> otherPair.getSourceCollectionId().equals(pair.getSourceCollectionId())
                && otherPair.getTargetCollectionId().equals(pair.getTargetCollectionId());
    }

    /**
     * Compares the two ten-slot descriptions by position, records each differing slot as an
     * old/new value pair, then appends the change detection diff.
     */
    private Optional<ConfigurationElementDeltaChangeDescription> updatedCollectionPair(CollectionPair original,
            CollectionPair current, Map<Object, String> elementIdToLabelMap) {
        List<ConfigurationElementDeltaChangeDescription.ChangedValue> changedValues = new ArrayList<>();
        List<Optional<String>> originalDescription = pairDescriptionExcludingChangeDetectionFields(original,
                elementIdToLabelMap);
        List<Optional<String>> currentDescription = pairDescriptionExcludingChangeDetectionFields(current,
                elementIdToLabelMap);
        // Both lists are always built by the same method with ten entries each, so this holds;
        // indices only line up because the slot order is fixed.
        Preconditions.checkState(originalDescription.size() == currentDescription.size());
        for (int i = 0; i < originalDescription.size(); i++) {
            // Optional.equals compares contents. For example, an empty attachment slot that
            // becomes "Attachment Flow" gives UpdatedChangedValue(null, "Attachment Flow"),
            // because an absent slot maps to null.
            if (!originalDescription.get(i).equals(currentDescription.get(i))) {
                String originalString = originalDescription.get(i).orElse(null);
                String currentString = currentDescription.get(i).orElse(null);
                changedValues.add(new ConfigurationElementDeltaChangeDescription.UpdatedChangedValue(originalString,
                        currentString));
            }
        }
        // Change detection is kept out of the slot list and diffed by its own computer, so its
        // entries always follow the field slot changes.
        changedValues.addAll(changeDetectionDescriptionComputer.computeUpdateChanges(
                original.getChangeDetectionOverride(), current.getChangeDetectionOverride()));

        // An empty list means nothing differs, so the pair gets no description. The title uses the
        // original's IDs, which equal the current's because matching required it.
        if (!changedValues.isEmpty()) {
            String collectionPairIds = formatCollectionPairIds(original.getSourceCollectionId(),
                    original.getTargetCollectionId(), elementIdToLabelMap);
            return Optional.of(new ConfigurationElementDeltaChangeDescription(
                    MessageFormat.format("Collection Pair ({0}) Updated", collectionPairIds), changedValues));
        }
        return Optional.empty();
    }

    /**
     * Used only when the integration has no original; its content matches the added case, but the
     * title lacks "Added".
     */
    private ConfigurationElementDeltaChangeDescription collectionPair(CollectionPair pair,
            Map<Object, String> elementIdToLabelMap) {
        String collectionPairIds = formatCollectionPairIds(pair.getSourceCollectionId(), pair.getTargetCollectionId(),
                elementIdToLabelMap);
        List<ConfigurationElementDeltaChangeDescription.ChangedValue> createdFields = getCreatedFields(pair,
                elementIdToLabelMap);
        return new ConfigurationElementDeltaChangeDescription(
                MessageFormat.format("Collection Pair ({0})", collectionPairIds), createdFields);
    }

    private ConfigurationElementDeltaChangeDescription addedCollectionPair(CollectionPair pair,
            Map<Object, String> elementIdToLabelMap) {
        String collectionPairIds = formatCollectionPairIds(pair.getSourceCollectionId(), pair.getTargetCollectionId(),
                elementIdToLabelMap);
        List<ConfigurationElementDeltaChangeDescription.ChangedValue> createdFields = getCreatedFields(pair,
                elementIdToLabelMap);
        return new ConfigurationElementDeltaChangeDescription(
                MessageFormat.format("Collection Pair ({0}) Added", collectionPairIds), createdFields);
    }

    /**
     * Drops the empty slots, wraps each remaining string as a SingleChangedValue, then appends the
     * change detection values, so the override always comes last.
     */
    private List<ConfigurationElementDeltaChangeDescription.ChangedValue> getCreatedFields(CollectionPair pair,
            Map<Object, String> elementIdToLabelMap) {
        List<ConfigurationElementDeltaChangeDescription.ChangedValue> createdFields = pairDescriptionExcludingChangeDetectionFields(
                pair, elementIdToLabelMap) //
                .stream() //
                .filter(Optional::isPresent) //
                .map(Optional::get) //
                .map(ConfigurationElementDeltaChangeDescription.SingleChangedValue::new) //
                .collect(Collectors.toList());

        createdFields.addAll(getChangeDetectionChangedFields(pair));
        return createdFields;
    }

    /**
     * Builds the same content as getCreatedFields from the removed pair, titled "Removed"; the two
     * must stay in step if a slot is added.
     */
    private ConfigurationElementDeltaChangeDescription removedCollectionPair(CollectionPair pair,
            Map<Object, String> elementIdToLabelMap) {
        String collectionPairIds = formatCollectionPairIds(pair.getSourceCollectionId(), pair.getTargetCollectionId(),
                elementIdToLabelMap);
        List<ConfigurationElementDeltaChangeDescription.ChangedValue> removedFields = pairDescriptionExcludingChangeDetectionFields(
                pair, elementIdToLabelMap) //
                        .stream() //
                        .filter(Optional::isPresent) //
                        .map(Optional::get) //
                        .map(ConfigurationElementDeltaChangeDescription.SingleChangedValue::new) //
                        .collect(Collectors.toList());
        removedFields.addAll(getChangeDetectionChangedFields(pair));

        return new ConfigurationElementDeltaChangeDescription(
                MessageFormat.format("Collection Pair ({0}) Removed", collectionPairIds), removedFields);
    }

    /**
     * Delegates to the change detection computer and describes the override of a single pair with
     * no counterpart.
     */
    private List<ConfigurationElementDeltaChangeDescription.ChangedValue> getChangeDetectionChangedFields(
            CollectionPair pair) {
        return changeDetectionDescriptionComputer.computeSingleValueChanges(pair.getChangeDetectionOverride());
    }

    /**
     * Produces exactly ten slots in a fixed order, one per setting, with an empty Optional where a
     * setting is absent or formats to nothing. Any new slot must be added here only, so that both
     * sides of a comparison stay aligned.
     */
    private List<Optional<String>> pairDescriptionExcludingChangeDetectionFields(CollectionPair pair,
            Map<Object, String> elementIdToLabelMap) {
        List<Optional<String>> description = new ArrayList<>();
        description.add(pair.getSourceLookupKeyField().map(this::formatSourceLookupKeyField));
        description.add(pair.getArtifactFilter().map(filter -> formatArtifactFilter(filter, elementIdToLabelMap)));
        // flatMap rather than map, because the routing formatter already returns an Optional.
        description
                .add(pair.getRouting().flatMap(routing -> formatRouting(routing, elementIdToLabelMap)));
        // These list-based formatters return empty for an empty list, so "no field flows" and
        // "absent" look the same.
        description.add(formatFieldFlowList(pair.getFieldFlow()));
        description.add(formatConditionalFieldFlowLists(pair.getConditionalFieldFlowLists()));
        description.add(pair.getAttachmentFlow().map(this::formatAttachmentFlow));
        description.add(pair.getTwinlessUpdate().map(this::formatTwinlessUpdate));
        description.add(formatCommentFlowList(pair.getCommentFlow()));
        description.add(pair.getConflictResolution().map(this::formatConflictResolution));
        description.add(pair.getWorklogFilter().map(this::formatWorklogFilter));

        return description;
    }

    /**
     * getOrDefault falls back to the raw ID. For example, the map {"c1"->"Bugs"} with IDs "c1" and
     * "c9" gives "Source Collection: Bugs, Target Collection: c9".
     */
    private String formatCollectionPairIds(String sourceCollectionId, String targetCollectionId,
            Map<Object, String> elementIdToLabelMap) {
        String sourceLabel = elementIdToLabelMap.getOrDefault(sourceCollectionId, sourceCollectionId);
        String targetLabel = elementIdToLabelMap.getOrDefault(targetCollectionId, targetCollectionId);
        return MessageFormat.format("Source Collection: {0}, Target Collection: {1}", sourceLabel, targetLabel);
    }

    /**
     * Shows the field's label, not the field itself, so only label changes show up in a diff of
     * this slot.
     */
    private String formatSourceLookupKeyField(FieldDescriptor<?> sourceLookupKeyField) {
        return MessageFormat.format("Source Lookup Key Field: {0}", sourceLookupKeyField.getLabel());
    }

    private String formatArtifactFilter(ArtifactFilter artifactFilter, Map<Object, String> elementIdToLabelMap) {
        return artifactFilterPredicateConfigurationDeltaDescriptionComputer
                .formatArtifactFilter(artifactFilter, elementIdToLabelMap);
    }

    private Optional<String> formatRouting(Routing routing, Map<Object, String> elementIdToLabelMap) {
        return routingConfigurationDeltaDescriptionComputer.formatRouting(routing, elementIdToLabelMap);
    }

    /**
     * An empty list gives an empty slot. Otherwise each entry is bracketed, for example
     * "Conditional Field Flows: [Conditional Field Flow: (...), ...]".
     */
    private Optional<String> formatConditionalFieldFlowLists(List<ConditionalFieldFlowList> conditionalFieldFlowLists) {
        if (conditionalFieldFlowLists.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(MessageFormat.format("Conditional Field Flows: {0}", conditionalFieldFlowLists.stream() //
                .map(this::formatConditionalFieldFlow) //
                .collect(Collectors.joining(", ", "[", "]"))));
    }

    /**
     * The condition text always starts with "Condition: " and is never empty. An empty field flow
     * list becomes "" and is filtered out, giving "Conditional Field Flow: (Condition: X)".
     */
    private String formatConditionalFieldFlow(ConditionalFieldFlowList conditionalFieldFlow) {
        return Stream.of( //
                MessageFormat.format("Condition: {0}",
                        formatFilterPredicate(conditionalFieldFlow.getArtifactFilterPredicate())), //
                formatFieldFlowList(conditionalFieldFlow.getFieldFlow()).orElse("") //
        ) //
                .filter(description -> !description.isEmpty()) //
                .collect(Collectors.joining(", ", "Conditional Field Flow: (", ")"));
    }

    private String formatFilterPredicate(ArtifactFilterPredicate filterPredicate) {
        return artifactFilterPredicateConfigurationDeltaDescriptionComputer
                .formatArtifactFilterPredicate(filterPredicate);
    }

    /**
     * An empty list gives an empty Optional. Otherwise the result looks like "Field Flow: [(Field:
     * Summary, Flow: ...), (Field: ..., Flow: ...)]", in list order.
     */
    private Optional<String> formatFieldFlowList(List<FieldFlow> fieldFlow) {
        if (fieldFlow.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(MessageFormat.format("Field Flow: {0}", fieldFlow.stream() //
                .map(this::formatFieldFlow) //
                .collect(Collectors.joining(", ", "[", "]"))));
    }

    /**
     * The flow value is inserted through MessageFormat, so its text is whatever MessageFormat
     * produces for the object getFlow returns.
     */
    private String formatFieldFlow(FieldFlow fieldFlow) {
        return MessageFormat.format("(Field: {0}, Flow: {1})", fieldFlow.getModelField().getLabel(),
                fieldFlow.getFlow());
    }

    /**
     * Builds up to three details, blanks the ones that do not apply, and removes the blanks. For
     * example, excluding encrypted files and extensions pdf and exe with no size limit gives
     * "Attachment Flow (Excludes encrypted, Excludes files with extensions: pdf, exe)".
     */
    private String formatAttachmentFlow(AttachmentFlow attachmentFlow) {
        String excludedFileExtensions = attachmentFlow.getExcludedFileExtensions().stream()
                .collect(Collectors.joining(", "));
        List<String> flowDetails = new ArrayList<>();
        flowDetails.add(attachmentFlow.isExcludeEncryptedAttachemnts() ? "Excludes encrypted" : "");
        flowDetails.add(excludedFileExtensions.isEmpty() ? ""
                : MessageFormat.format("Excludes files with extensions: {0}", excludedFileExtensions));
        flowDetails.add(attachmentFlow.getFileSizeLimit().isPresent()
                ? MessageFormat.format("Has size limit {0} bytes", attachmentFlow.getFileSizeLimit().get()) : "");
        flowDetails.removeIf(String::isEmpty);

        // With no details at all, the bare "Attachment Flow" still marks that attachment flow is
        // configured.
        if (flowDetails.isEmpty()) {
            return "Attachment Flow";
        }
        return MessageFormat.format("Attachment Flow ({0})", flowDetails.stream().collect(Collectors.joining(", ")));
    }

    /**
     * Joins the trigger conditions with " or " only when both flags are set. For example, both
     * flags with one mapping give "Twinless Update: (Trigger when out of filtering or out of
     * routing. When triggered: [Set Status to Done])".
     */
    private String formatTwinlessUpdate(TwinlessUpdate twinlessUpdate) {
        String description = "Twinless Update: (Trigger when";
        if (twinlessUpdate.shouldTriggerWhenOutOfFilter()) {
            description = description + " out of filtering";
        }
        if (twinlessUpdate.shouldTriggerWhenOutOfFilter() && twinlessUpdate.shouldTriggerWhenOutOfRouting()) {
            description = description + " or";
        }
        if (twinlessUpdate.shouldTriggerWhenOutOfRouting()) {
            description = description + " out of routing";
        }
        description = description + ". ";

        // Each constant mapping becomes a Set or Clear phrase, and an empty list yields "", which
        // the filter below drops.
        String constantMappings = twinlessUpdate.getConstantMappings().stream() //
                .map(this::formatConstantMapping) //
                .collect(Collectors.joining(", "));
        // An UNSPECIFIED visibility inserts nothing. Any other visibility is lower-cased with
        // Locale.ROOT, so the text does not depend on the default locale.
        String commentMapping = twinlessUpdate.getComment() //
                .map(comment -> MessageFormat.format("Add {0} comment: {1}",
                        (CommentFlow.Visibility.UNSPECIFIED.equals(comment.getVisibility()) ? ""
                                : comment.getVisibility().toString().toLowerCase(Locale.ROOT)),
                        comment.getContent())) //
                .orElse("");
        // The suffix "])" closes both the action bracket and the parenthesis opened at the start;
        // with no mappings and no comment, the result ends in "When triggered: [])".
        description = description
                + Stream.of(constantMappings, commentMapping).filter(mapping -> !mapping.isEmpty()).collect(
                        Collectors.joining(", ", "When triggered: [", "])"));
        return description;
    }

    private String formatConstantMapping(ConstantValueMapping constantMapping) {
        // onlyElement requires exactly one value: none throws NoSuchElementException, and more
        // than one throws IllegalArgumentException. An absent or empty value is shown as a Clear.
        String value = constantMapping.getValues().stream().collect(MoreCollectors.onlyElement()).getValue().orElse("");
        if (value.isEmpty()) {
            return MessageFormat.format("Clear {0}", constantMapping.getTarget().getLabel());
        }
        return MessageFormat.format("Set {0} to {1}", constantMapping.getTarget().getLabel(), value);
    }

    /**
     * An empty list gives an empty slot. Otherwise, for example: "Comment Flows: [All Comments, (A
     * to B)]".
     */
    private Optional<String> formatCommentFlowList(List<CommentFlow> commentFlow) {
        if (commentFlow.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(commentFlow.stream() //
                .map(this::formatCommentFlow) //
                .collect(Collectors.joining(", ", "Comment Flows: [", "]")));
    }

    /**
     * Only when both visibilities are UNSPECIFIED does the flow read "All Comments". Otherwise the
     * allow-flow visibility comes first, then the create-with visibility.
     */
    private String formatCommentFlow(CommentFlow commentFlow) {
        if (CommentFlow.Visibility.UNSPECIFIED == commentFlow.getCreateWithCommentsVisibility()
                && CommentFlow.Visibility.UNSPECIFIED == commentFlow.getAllowFlowCommentsVisibility()) {
            return "All Comments";
        }
        return MessageFormat.format("({0} to {1})", commentFlow.getAllowFlowCommentsVisibility(),
                commentFlow.getCreateWithCommentsVisibility());
    }

    /**
     * The default strategy is always shown, and field-level overrides are appended only when
     * present. For example: "Conflict Resolution: (Strategy: Source Collection Dominates, Field
     * Conflict Resolutions: (Field: Summary, Strategy: Error Upon Conflict))".
     */
    private String formatConflictResolution(ConflictResolution conflictResolution) {
        String description = MessageFormat.format("Conflict Resolution: (Strategy: {0}",
                formatConflictResolutionStrategyName(conflictResolution.getDefaultStrategy()));
        if (!conflictResolution.getFieldConflictResolutions().isEmpty()) {
            description = description + ", ";
            description = description + formatFieldConflictResolution(conflictResolution.getFieldConflictResolutions());
        }
        return description + ")";
    }

    /**
     * Called only with a non-empty list, so the header never stands alone; entries keep list
     * order.
     */
    private String formatFieldConflictResolution(List<FieldConflictResolution> fieldConflictResolutions) {
        String description = "Field Conflict Resolutions: ";
        description = description + fieldConflictResolutions.stream() //
                .map(fieldConflictResolution -> MessageFormat.format("(Field: {0}, Strategy: {1})",
                        fieldConflictResolution.getField().getLabel(),
                        formatConflictResolutionStrategyName(fieldConflictResolution.getStrategy())))
                .collect(Collectors.joining(", "));
        return description;
    }

    /**
     * Package-private so other code in the package can use the same wording. A null strategy makes
     * the switch throw NullPointerException.
     */
    String formatConflictResolutionStrategyName(ConflictResolutionStrategy conflictResolutionStrategy) {
        switch (conflictResolutionStrategy) {
        case NONE:
            return "Error Upon Conflict";
        case USE_SOURCE_COLLECTION_VALUE:
            return "Source Collection Dominates";
        case USE_TARGET_COLLECTION_VALUE:
            return "Target Collection Dominates";
        // Any enum constant beyond the three handled ones fails here instead of producing an
        // unnamed strategy.
        default:
            throw new IllegalArgumentException(
                    MessageFormat.format("ConflictResolutionStrategy {0} not supported", conflictResolutionStrategy));
        }
    }

    /**
     * Each date that is present is shown, in start-then-end order. With neither date the result is
     * "Worklog Filter: ()", and the slot is still present.
     */
    private String formatWorklogFilter(WorklogFilter worklogFilter) {
        List<Optional<String>> dates = new ArrayList<>();
        dates.add(worklogFilter.getStartDate().map(startDate -> MessageFormat.format("Start Date: {0}", startDate)));
        dates.add(worklogFilter.getEndDate().map(endDate -> MessageFormat.format("End Date: {0}", endDate)));

        return MessageFormat.format("Worklog Filter: ({0})", //
                dates.stream() //
                        .filter(Optional::isPresent) //
                        .map(Optional::get) //
                        .collect(Collectors.joining(", ")));
    }
}
