/*
 * Merges the pending events queued for one artifact into fewer, combined events. When the channel
 * holds more than one event for the artifact, some delta events are folded together per collection
 * and parent change type: those whose changed fields are all links, all comments or all test
 * steps. Folding rebuilds old and new artifacts from the current model. Other delta events pass
 * through unchanged, and a single non-delta event is chosen to keep. The result is built from two
 * lists: original events that are neither kept nor carried forward, and merged events not among
 * the originals.
 */
package com.selvovo.internal.hub.sync.services;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.artifacts.schema.FieldPredicates.ofType;
import static com.selvovo.hub.TypedStream.instancesOf;
import static com.selvovo.services.artifact.event.ArtifactEventApplicationErrorPredicates.hasArtifactEventParticipantContext;
import static java.util.Comparator.comparing;
import static java.util.stream.Collectors.toList;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Table;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.artifactevent.ArtifactChangeEvent;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventAggregation;
import com.selvovo.hub.artifactevent.ArtifactEventAggregation.ArtifactEventWithError;
import com.selvovo.hub.artifactevent.ArtifactEventAggregator;
import com.selvovo.hub.artifactevent.ArtifactEvents;
import com.selvovo.hub.artifactevent.ArtifactObserveEvent;
import com.selvovo.hub.artifactevent.ArtifactRemoveEvent;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.exceptions.NotFoundException;

import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class SynchronizationEventAggregator implements ArtifactEventAggregator {

    /**
     * Supplies the current artifact model whose working copies hold the merged old and new values.
     */
    private final ArtifactModelService modelService;

    private final ApplicationErrorService errorService;

    /**
     * Looked up once per grouped delta event to attach any error recorded with the stored event.
     */
    private final ArtifactEventStorageService eventStorageService;

    @Inject
    SynchronizationEventAggregator(ArtifactModelService modelService, ApplicationErrorService errorService,
            ArtifactEventStorageService eventStorageService) {
        this.modelService = checkNotNull(modelService);
        this.errorService = checkNotNull(errorService);
        this.eventStorageService = checkNotNull(eventStorageService);
    }

    @Override
    public ArtifactEventAggregation aggregate(ArtifactEvents channelArtifactEvents, ArtifactEvent event) {
        // Events are listed per artifact handle, so an event without one cannot be aggregated and
        // fails here with IllegalArgumentException.
        checkArgument(event.getArtifactHandle().isPresent());
        List<ArtifactEvent> events = channelArtifactEvents.list(event.getArtifactHandle().get());
        // With zero or one event there is nothing to combine, so an empty aggregation is returned.
        if (events.size() > 1) {
            return aggregate(events);
        }

        return ArtifactEventAggregation.empty();
    }

    private ArtifactEventAggregation aggregate(List<ArtifactEvent> events) {

        // A delta with no changed fields satisfies all three type predicates, since allMatch on an
        // empty stream is true, so it enters each of these groupings and never the remaining list.
        List<ArtifactEventWithError> aggregatedLinkDeltaEvents = aggregateDeltaEvents(events,
                artifactLinkDeltaEventPredicate());
        List<ArtifactEventWithError> commentDeltaEvents = aggregateDeltaEvents(events, commentsDeltaEventPredicate());
        List<ArtifactEventWithError> testStepDeltaEvents = aggregateDeltaEvents(events, testStepDeltaEventPredicate());
        // Deltas touching any other field, or mixing field types, are not merged; they are wrapped
        // without an error and kept as they are.
        List<ArtifactEventWithError> remainingDeltaEvents = collectDeltaEvents(events,
                artifactLinkDeltaEventPredicate().negate().and(commentsDeltaEventPredicate().negate())
                        .and(testStepDeltaEventPredicate().negate()))
                .stream().map(e -> new ArtifactEventWithError(e, Optional.empty())).collect(toList());

        // Only one non-delta event survives; every other non-delta event ends up in the first list
        // passed to create below.
        Optional<ArtifactEvent> nonDeltaEventToKeep = getNonDeltaEventToKeep(events);

        ImmutableList.Builder<ArtifactEventWithError> newEvents = ImmutableList.builder();
        newEvents.addAll(aggregatedLinkDeltaEvents);
        newEvents.addAll(commentDeltaEvents);
        newEvents.addAll(testStepDeltaEvents);
        newEvents.addAll(remainingDeltaEvents);

        List<ArtifactEventWithError> aggregatedEventsWithError = newEvents.build();
        List<ArtifactEvent> aggregatedDeltaEvents = aggregatedEventsWithError.stream()
                .map(a -> a.getEvent())
                .collect(toList());

        // A group that held a single delta event yields that same event, which is both in
        // aggregatedDeltaEvents and in events, so it lands in neither list. Events folded into a
        // merged one appear in the first list, and the merged event in the second.
        return ArtifactEventAggregation.create(
                events.stream()
                        .filter(e -> !aggregatedDeltaEvents.contains(e)
                                && !isEventToKeep(nonDeltaEventToKeep, e))
                        .collect(toList()),
                aggregatedEventsWithError.stream().filter(e -> !events.contains(e.getEvent())).collect(toList()));
    }

    /**
     * Arguments are ordered so the earlier-created event is passed first; for equal timestamps the
     * existing order (table entry, then new event) is kept. The order matters because mergeValues
     * favours the first event's single values and lists its elements first.
     */
    private BiFunction<ArtifactEventWithError, ArtifactEventWithError, ArtifactEventWithError> aggregationFunction() {
        return (a, b) -> {
            ArtifactEventWithError first = a;
            ArtifactEventWithError second = b;
            if (first.getEvent().getCreated().isAfter(second.getEvent().getCreated())) {
                first = b;
                second = a;
            }
            return aggregate(first, second);
        };
    }

    /**
     * Matches deltas whose changed fields are all of Comment type, using the field type predicate.
     */
    private Predicate<ArtifactDeltaEvent> commentsDeltaEventPredicate() {
        return event -> event.getDelta().getChangedFields().stream().allMatch(ofType(Comment.class));
    }

    private Predicate<ArtifactDeltaEvent> artifactLinkDeltaEventPredicate() {
        return event -> event.getDelta().getChangedFields().stream().allMatch(ofType(ArtifactLink.class));
    }

    private Predicate<ArtifactDeltaEvent> testStepDeltaEventPredicate() {
        return event -> event.getDelta().getChangedFields().stream().allMatch(ofType(TestStep.class));
    }

    /**
     * True only when a kept event exists and equals e.
     */
    private boolean isEventToKeep(Optional<ArtifactEvent> eventToKeep, ArtifactEvent e) {
        return eventToKeep.filter(e::equals).isPresent();
    }

    /**
     * Candidates are chosen in tiers: change events flagged to propagate all fields; if none,
     * events that are neither observe nor delta events; if still none, any non-delta event, which
     * then can only be observe events. For example, an observe event plus a remove event make the
     * remove event the sole second-tier candidate.
     */
    private Optional<ArtifactEvent> getNonDeltaEventToKeep(List<ArtifactEvent> events) {
        List<ArtifactEvent> candidateEventsToKeep = events.stream()
                .filter(e -> isPropagateAllFieldsEvent(e))
                .collect(Collectors.toList());
        if (candidateEventsToKeep.isEmpty()) {
            candidateEventsToKeep = events.stream().filter(e ->
                    !isObserveEvent(e)
                            && !isDeltaEvent(e))
                    .collect(Collectors.toList());
        }
        if (candidateEventsToKeep.isEmpty()) {
            candidateEventsToKeep = events.stream().filter(e ->
                    !isDeltaEvent(e))
                    .collect(Collectors.toList());
        }
        return findEventToKeep(candidateEventsToKeep);
    }

    /**
     * Returns empty when the list is empty, which happens when all events are delta events.
     */
    private Optional<ArtifactEvent> findEventToKeep(List<ArtifactEvent> candidateEvents) {
        if (candidateEvents.isEmpty()) {
            return Optional.empty();
        }

        // The latest creation time fixes the category that a recursive or errored candidate must
        // share to replace it.
        ArtifactEvent latestEvent = candidateEvents.stream()
                .max((a, b) -> a.getCreated().compareTo(b.getCreated()))
                .get();

        // Picks the change event with the highest positive recursive event count; events with a
        // count of zero or less are never chosen here.
        Optional<ArtifactEvent> recursiveEvent = candidateEvents.stream()
                .flatMap(instancesOf(ArtifactChangeEvent.class))
                .filter(e -> e.getRecursiveEventCount() > 0)
                .sorted(comparing(ArtifactChangeEvent::getRecursiveEventCount).reversed())
                .map(ArtifactEvent.class::cast)
                .findFirst();

        // A recursive event only wins when it and the latest event are both remove events or both
        // not; for example, a recursive change event is ignored when the latest event is a remove.
        if (recursiveEvent.isPresent() && eventsHaveSameCategory(latestEvent, recursiveEvent.get())) {
            return recursiveEvent;
        }

        // The full error list is fetched on each call and matched by event id through the
        // participant-context predicate; the first candidate in list order with a match wins,
        // under the same category rule.
        List<ApplicationError> errors = errorService.listApplicationErrors();
        Optional<ArtifactEvent> errorEvent = candidateEvents.stream()
                .filter(hasError(errors)).findFirst();
        if (errorEvent.isPresent() && eventsHaveSameCategory(latestEvent, errorEvent.get())) {
            return errorEvent;
        }

        return Optional.of(latestEvent);
    }

    /**
     * Categories are only remove versus everything else, so a change event and an observe event
     * count as the same category.
     */
    private boolean eventsHaveSameCategory(ArtifactEvent event1, ArtifactEvent event2) {
        return (event1 instanceof ArtifactRemoveEvent) == (event2 instanceof ArtifactRemoveEvent);
    }

    private Predicate<ArtifactEvent> hasError(List<ApplicationError> errors) {
        return e -> errors.stream().anyMatch(hasArtifactEventParticipantContext(e.getId()));
    }

    private boolean isObserveEvent(ArtifactEvent e) {
        return e instanceof ArtifactObserveEvent;
    }

    private boolean isDeltaEvent(ArtifactEvent e) {
        return e instanceof ArtifactDeltaEvent;
    }

    /**
     * Only change events can carry the propagate-all-fields flag checked here.
     */
    private boolean isPropagateAllFieldsEvent(ArtifactEvent e) {
        return e instanceof ArtifactChangeEvent && ((ArtifactChangeEvent) e).getPropagateAllFields();
    }

    private List<ArtifactDeltaEvent> collectDeltaEvents(List<ArtifactEvent> events,
            Predicate<ArtifactDeltaEvent> deltaEventPredicate) {
        return deltaEvents(events).filter(deltaEventPredicate)
                .collect(Collectors.toList());
    }

    /**
     * Folds matching delta events into one per cell of a table keyed by collection id and parent
     * change type name, with "None" when there is no parent change type. The first event in a cell
     * is stored as is, together with its stored error; each later one is merged with the cell's
     * current value through aggregationFunction. Cells whose resulting delta is empty are dropped,
     * including a single unmerged event with no changes.
     */
    private List<ArtifactEventWithError> aggregateDeltaEvents(List<ArtifactEvent> events,
            Predicate<ArtifactDeltaEvent> filterPredicate) {
        Table<String, String, ArtifactEventWithError> deltaEventByCollectionIdAndChangeType = HashBasedTable.create();
        deltaEvents(events).filter(filterPredicate)
                .forEach(event -> {
                    Optional<ApplicationError> errorMessage = getApplicationError(event.getId());
                    String changeType = event.getParentEventChangeType().map(Enum::toString).orElse("None");
                    ArtifactEventWithError existingEvent =
                            deltaEventByCollectionIdAndChangeType.get(event.getCollectionId(), changeType);
                    ArtifactEventWithError eventWithError = new ArtifactEventWithError(event, errorMessage);
                    if (existingEvent == null) {
                        deltaEventByCollectionIdAndChangeType.put(event.getCollectionId(),
                                changeType,
                                eventWithError);
                    } else {
                        deltaEventByCollectionIdAndChangeType.put(event.getCollectionId(),
                                changeType,
                                aggregationFunction().apply(existingEvent, eventWithError));
                    }
                });
        return deltaEventByCollectionIdAndChangeType.values().stream()
                .filter(event -> !((ArtifactDeltaEvent) event.getEvent()).getDelta().isEmpty())
                .collect(toList());
    }

    /**
     * An event missing from storage simply has no error; other exceptions propagate.
     */
    private Optional<ApplicationError> getApplicationError(String eventId) {
        try {
            return eventStorageService.retrieve(eventId).getError();
        } catch (NotFoundException e) {
            return Optional.empty();
        }
    }

    private Stream<ArtifactDeltaEvent> deltaEvents(List<ArtifactEvent> events) {
        return events.stream().filter(e -> e instanceof ArtifactDeltaEvent)
                .map(e -> (ArtifactDeltaEvent) e);
    }

    /**
     * Builds one delta event spanning both inputs. Its original artifact takes the merged old
     * values and its artifact the merged new values, field by field across the whole schema, so
     * LogicalArtifactDelta.create recomputes the changes rather than combining the two deltas.
     * Handle, collection, partition and parent change type come from the first (earlier) event,
     * and the source contexts are unioned.
     */
    private ArtifactEventWithError aggregate(ArtifactEventWithError first,
            ArtifactEventWithError second) {
        ArtifactDeltaEvent firstDeltaEvent = (ArtifactDeltaEvent) first.getEvent();
        ArtifactDeltaEvent secondDeltaEvent = (ArtifactDeltaEvent) second.getEvent();

        // The model comes from the first event's logical artifact, which must be present; its
        // current version defines the schema both working copies are filled from.
        ArtifactModel model = getCurrentArtifactModel(firstDeltaEvent);

        LogicalArtifact originalArtifact = logicalArtifactWithOriginalValues(model, firstDeltaEvent, secondDeltaEvent);
        LogicalArtifact newArtifact = logicalArtifactWithNewValues(model, firstDeltaEvent, secondDeltaEvent);

        ArtifactDeltaEvent deltaEvent = ArtifactEvent.createDeltaEvent(
                first.getEvent().getSourceContext().union(second.getEvent().getSourceContext()),
                first.getEvent().getArtifactHandle(),
                first.getEvent().getCollectionId(),
                LogicalArtifactDelta.create(newArtifact, originalArtifact),
                first.getEvent().getCollectionPartitionId(),
                firstDeltaEvent.getParentEventChangeType());

        // When both events carry an error, the first event's error wins.
        return new ArtifactEventWithError(deltaEvent,
                first.getError().isPresent() ? first.getError() : second.getError());
    }

    private ArtifactModel getCurrentArtifactModel(ArtifactDeltaEvent event) {
        return modelService.retrieve(event.getLogicalArtifact().get().getArtifactModel().getId());
    }

    /**
     * Each schema field gets the merged new value read from both deltas' artifacts.
     */
    private LogicalArtifact logicalArtifactWithNewValues(ArtifactModel model, ArtifactDeltaEvent first,
            ArtifactDeltaEvent second) {
        LogicalArtifactWorkingCopy workingCopy = model.createWorkingCopy();
        workingCopy.getSchema().getFields()
                .forEach(field -> setNewValue(workingCopy, field, first, second));

        return workingCopy.toLogicalArtifact();
    }

    private LogicalArtifact logicalArtifactWithOriginalValues(ArtifactModel model, ArtifactDeltaEvent first,
            ArtifactDeltaEvent second) {
        LogicalArtifactWorkingCopy workingCopy = model.createWorkingCopy();
        workingCopy.getSchema().getFields()
                .forEach(field -> setOldValue(workingCopy, field, first, second));

        return workingCopy.toLogicalArtifact();
    }

    private <T> void setNewValue(LogicalArtifactWorkingCopy workingCopy, Field<T> field, ArtifactDeltaEvent first,
            ArtifactDeltaEvent second) {
        workingCopy.setAttribute(field, getNewValue(field, first.getDelta(), second.getDelta()));
    }

    private <T> void setOldValue(LogicalArtifactWorkingCopy workingCopy, Field<T> field, ArtifactDeltaEvent first,
            ArtifactDeltaEvent second) {
        workingCopy.setAttribute(field, getOldValue(field, first.getDelta(), second.getDelta()));
    }

    @Nullable
    private <T> T getNewValue(Field<T> field, LogicalArtifactDelta first, LogicalArtifactDelta second) {
        T firstValue = getNewValue(first, field);
        T secondValue = getNewValue(second, field);
        return mergeValues(field, firstValue, secondValue);
    }

    @Nullable
    private <T> T getOldValue(Field<T> field, LogicalArtifactDelta first, LogicalArtifactDelta second) {
        T firstValue = getOriginalValue(first, field);
        T secondValue = getOriginalValue(second, field);
        return mergeValues(field, firstValue, secondValue);
    }

    /**
     * Multi-value fields need non-null lists from both sides, since a null fails checkNotNull.
     * They are unioned in order with duplicates removed, e.g. [a, b] and [b, c] give [a, b, c].
     * Single values keep the first event's value unless it is null, e.g. "x" and "y" merge to "x".
     */
    @Nullable
    private <T> T mergeValues(Field<T> field, @Nullable T firstValue, @Nullable T secondValue) {
        if (field.isMultiValue()) {
            return (T) mergeMultipleValues((List<?>) checkNotNull(firstValue), (List<?>) checkNotNull(secondValue));
        }
        if (firstValue == null) {
            return secondValue;
        }
        return firstValue;
    }

    /**
     * ImmutableSet keeps insertion order, so the first list's elements come first and later
     * duplicates are dropped.
     */
    private List<?> mergeMultipleValues(List<?> firstValue, List<?> secondValue) {
        return ImmutableList.copyOf(ImmutableSet.builder().addAll(firstValue).addAll(secondValue).build());
    }

    @Nullable
    private <T> T getNewValue(LogicalArtifactDelta delta, Field<T> field) {
        return getValueIfExists(delta.getArtifact(), field);
    }

    @Nullable
    private <T> T getOriginalValue(LogicalArtifactDelta delta, Field<T> field) {
        // A changed field's recorded original value is used even if it is null; an unchanged field
        // falls back to the delta's original artifact.
        return delta.getChangedFields().contains(field)
                ? delta.getChangedFieldOriginalValue(field)
                : getValueIfExists(delta.getOriginalArtifact(), field);
    }

    /**
     * A field missing from the artifact's schema, or empty on it, yields an empty list when the
     * field has a component type and null otherwise, so collection fields hand mergeValues a list
     * to union.
     */
    @Nullable
    private <T> T getValueIfExists(LogicalArtifact artifact, Field<T> field) {
        if (artifact.getSchema().getFields().contains(field) && !artifact.isAttributeEmpty(field)) {
            return artifact.getAttribute(field);
        } else {
            if (field.getComponentType() != null) {
                return (T) ImmutableList.of();
            }
            return null;
        }
    }

}
