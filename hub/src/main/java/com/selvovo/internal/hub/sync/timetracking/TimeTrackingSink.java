/*
 * Propagates worklog changes from a source artifact to its located target artifact in a paired
 * collection. New, changed and observed events all go through handleArtifactEvent, which compares
 * the source's logical artifact with the copy stored for the integration to find changed worklogs.
 * It then drops worklogs outside the pair's date filter and maps the rest through the target
 * collection's worklog mappings into artifact deltas, which are applied to the target. Events with
 * an artifact handle process worklog groups until one succeeds, store a baseline that keeps
 * unprocessed groups pending, and republish a change event. Events without a handle apply all
 * groups in one call.
 */
package com.selvovo.internal.hub.sync.timetracking;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactChangeEvent;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventBus;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.artifactevent.ArtifactNewEvent;
import com.selvovo.hub.artifactevent.ArtifactObserveEvent;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.sink.ArtifactUpdateIntegrationSink;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.MappingPredicates;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.MutableEntityContext;
import com.selvovo.services.integration.EntityFlowType;
import com.selvovo.services.mapping.EntityMappingContext;
import com.selvovo.services.mapping.EntityMappingService;
import com.selvovo.services.mapping.MappingSource;
import com.selvovo.services.mapping.MappingSources;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring create a new sink for each lookup instead of sharing one instance.
 */
@Component
@Scope("prototype")
public class TimeTrackingSink extends ArtifactUpdateIntegrationSink {
    private final EntityMappingService entityMappingService;
    private final ArtifactAndModelMappingService artifactAndModelMappingService;
    private final ArtifactModelService artifactModelService;
    private final ArtifactEventBus artifactEventBus;
    /**
     * Computes changed worklogs between the current and previous logical artifacts, and applies
     * those changes onto a target's worklogs.
     */
    private final WorklogDeltaComputer worklogDeltaComputer;
    /**
     * Holds the last processed logical artifact for each integration and artifact handle, which is
     * the baseline for delta computation.
     */
    private final ArtifactStorageService artifactStorageService;
    private final ArtifactProvider artifactProvider;
    private final ArtifactServiceLocator artifactServiceLocator;
    private final CollectionService collectionService;
    private final LogicalArtifactProvider logicalArtifactProvider;
    private final CollectionPartitionArtifactService collectionPartitionArtifactService;
    /**
     * Groups changed worklogs so that each group is applied to the target as one unit.
     */
    private final WorklogAggregator worklogAggregator;
    /**
     * Splits the mapped target working copy into separate deltas for new and modified worklogs.
     */
    private final ArtifactDeltaSplitter artifactDeltaSplitter;

    @Inject
    protected TimeTrackingSink(@ProcessingScope EntityMappingService entityMappingService,
            ArtifactAndModelMappingService artifactAndModelMappingService, ArtifactModelService artifactModelService,
            ArtifactEventBus artifactEventBus, WorklogDeltaComputer worklogDeltaComputer,
            ArtifactStorageService artifactStorageService, ArtifactServiceLocator artifactServiceLocator,
            CollectionService collectionService, ArtifactProvider artifactProvider,
            LogicalArtifactProvider logicalArtifactProvider,
            CollectionPartitionArtifactService collectionPartitionArtifactService, WorklogAggregator worklogAggregator,
            ArtifactDeltaSplitter artifactDeltaSplitter) {
        this.entityMappingService = entityMappingService;
        this.artifactAndModelMappingService = artifactAndModelMappingService;
        this.artifactModelService = artifactModelService;
        this.artifactEventBus = artifactEventBus;
        this.worklogDeltaComputer = worklogDeltaComputer;
        this.artifactStorageService = artifactStorageService;
        this.artifactServiceLocator = artifactServiceLocator;
        this.collectionService = collectionService;
        this.artifactProvider = artifactProvider;
        this.logicalArtifactProvider = logicalArtifactProvider;
        this.collectionPartitionArtifactService = collectionPartitionArtifactService;
        this.worklogAggregator = worklogAggregator;
        this.artifactDeltaSplitter = artifactDeltaSplitter;
    }

    /**
     * The new, changed and observed handlers all share handleArtifactEvent, so they differ only in
     * the event type they receive.
     */
    public void handleArtifactChanged(Integration configuration, ArtifactChangeEvent event) {
        handleArtifactEvent(configuration, event);
    }

    public void handleArtifactNew(Integration configuration, ArtifactNewEvent event) {
        handleArtifactEvent(configuration, event);
    }

    public void handleArtifactObserved(Integration configuration, ArtifactObserveEvent event) {
        handleArtifactEvent(configuration, event);
    }

    /**
     * Handles an event that carries a single worklog delta directly, without comparing against a
     * stored baseline.
     */
    @Deprecated
    public void handleArtifactDelta(Integration integration, ArtifactDeltaEvent event) {
        Optional<LocatedArtifact> locatedArtifact = locateTargetArtifact(integration, event);
        if (!locatedArtifact.isPresent()) {
            return;
        }

        // getWorklog throws IllegalStateException unless the delta holds exactly one worklog.
        Worklog changedWorklog = getWorklog(event.getDelta());
        // The pair is looked up by source collection id first and target collection id second.
        CollectionPair pair = integration.getPair(event.getCollectionId(), locatedArtifact.get().getCollection()
                .getId());

        if (isWorklogFiltered(pair, changedWorklog)) {
            return;
        }

        updateArtifactWithChangedWorklog(integration, pair, event, locatedArtifact.get(), changedWorklog);
    }

    /**
     * Returns true when the worklog's UTC start day lies strictly before the filter's start date
     * or strictly after its end date, so both bounds are inclusive. Worklogs are kept when the
     * pair has no filter or the worklog has no start date, because either empty Optional falls
     * through to orElse(false).
     */
    private boolean isWorklogFiltered(CollectionPair pair, Worklog worklog) {
        return pair.getWorklogFilter().flatMap(filter -> {
            return getStartDate(worklog).map(start -> {
                boolean isBeforeStartDate = false;
                if (filter.getStartDate().isPresent()) {
                    isBeforeStartDate = start.isBefore(filter.getStartDate().get());
                }
                boolean isAfterEndDate = false;
                if (filter.getEndDate().isPresent()) {
                    isAfterEndDate = start.isAfter(filter.getEndDate().get());
                }

                return isBeforeStartDate || isAfterEndDate;
            });
        }).orElse(false);
    };

    /**
     * The START attribute is read as a Date and converted to a calendar day in UTC, so a worklog's
     * day does not depend on the server's time zone.
     */
    private Optional<LocalDate> getStartDate(Worklog worklog) {
        Optional<Date> startDate = Optional.ofNullable(worklog.getAttribute(WorklogFields.START));
        return startDate.map(d -> d.toInstant().atZone(ZoneOffset.UTC).toLocalDate());
    }

    /**
     * With an artifact handle, the source artifact is loaded, its joint artifacts are tracked, and
     * it is passed to the target search. Without a handle, only the event is used. When a handle
     * is present, the event must also carry a partition id, or get() throws.
     */
    private Optional<LocatedArtifact> locateTargetArtifact(Integration integration, ArtifactEvent event) {
        if (event.getArtifactHandle().isPresent()) {
            String collectionPartitionId = event.getCollectionPartitionId().get();
            CollectionArtifact sourceArtifact = collectionPartitionArtifactService
                    .retrieveArtifactIncludingMappedRoutedAndStandardFields(event.getArtifactHandle().get(),
                            collectionPartitionId, integration);
            RepositoryCollection sourceCollection = (RepositoryCollection) collectionService.retrieve(event.getCollectionId());
            LogicalArtifact sourceLogicalArtifact = logicalArtifactProvider
                    .computeLogicalArtifactFromCollectionArtifact(sourceArtifact);
            trackJointArtifacts(integration, sourceCollection, sourceArtifact.getSourceArtifact());
            return locateArtifactInTargetCollections(integration, event,
                    Optional.of(sourceArtifact.getSourceArtifact()), sourceLogicalArtifact);
        }

        return locateArtifactInTargetCollections(integration, event);
    }

    /**
     * Builds an update change from the source artifact, loaded with only its summary, location and
     * formatted id, together with the delta. The source is empty when the event has no handle.
     */
    protected ArtifactChange generateArtifactChange(ArtifactEvent event, ArtifactDelta delta) {
        return artifactChangeService.createUpdateChange(retrieveArtifactForArtifactChange(event), delta.toArtifact(),
                delta);
    }

    /**
     * Delegates unchanged to the superclass. getWorklog calls it with each delta worklog.
     */
    @Override
    protected void expandContext(Object... objects) {
        super.expandContext(objects);
    }

    private Optional<Artifact> retrieveArtifactForArtifactChange(ArtifactEvent event) {
        return event.getArtifactHandle().map(
                handle -> artifactProvider.retrieveArtifactWithStandardFields(handle, StandardFields.SUMMARY,
                        StandardFields.LOCATION, StandardFields.FORMATTED_ID));
    }

    /**
     * Computes worklog changes, locates the target, filters the changes by the pair, and applies
     * them. It returns early when nothing changed, no target is found, or every change is filtered
     * out.
     */
    void handleArtifactEvent(Integration integration, ArtifactEvent event) {
        // Stays null for events that carry only a logical artifact, and that null later selects
        // the all-at-once path in updateWorklogs.
        Artifact artifact = null;
        Optional<LogicalArtifact> previousArtifact = Optional.empty();
        LogicalArtifact sourceArtifact;

        if (event.getArtifactHandle().isPresent()) {
            String collectionPartitionId = event.getCollectionPartitionId().get();
            CollectionArtifact collectionArtifact = collectionPartitionArtifactService
                    .retrieveArtifactIncludingMappedRoutedAndStandardFields(event.getArtifactHandle().get(),
                            collectionPartitionId, integration);
            artifact = collectionArtifact.getSourceArtifact();
            sourceArtifact = logicalArtifactProvider.computeLogicalArtifactFromCollectionArtifact(collectionArtifact);
            // The stored copy is converted to the source's worklog schema when they differ, so
            // that computeDeltas compares like with like.
            previousArtifact = getPreviousArtifact(sourceArtifact, integration, event);
        } else {
            // Without a handle there is no stored baseline, so previousArtifact stays empty. The
            // model check throws if the artifact's model is not the collection's model.
            sourceArtifact = event.getLogicalArtifact().get();
            checkLogicalArtifactModelId(sourceArtifact, event.getCollectionId());
        }

        List<Worklog> changedWorklogs = worklogDeltaComputer.computeDeltas(sourceArtifact, previousArtifact);
        // Returning here skips the target lookup entirely when no worklog changed.
        if (changedWorklogs.isEmpty()) {
            return;
        }

        Optional<LocatedArtifact> locatedArtifact = locateTargetArtifact(integration, event);
        if (!locatedArtifact.isPresent()) {
            return;
        }

        CollectionPair pair = integration.getPair(event.getCollectionId(), locatedArtifact.get().getCollection()
                .getId());
        // Filtering must wait until the target is located, because the filter belongs to the
        // collection pair.
        List<Worklog> filteredWorklogs = getFilteredWorklogs(changedWorklogs, pair);
        if (!filteredWorklogs.isEmpty()) {
            updateWorklogs(integration, event, locatedArtifact.get(), artifact, sourceArtifact, pair,
                    filteredWorklogs, previousArtifact);
        }
    }

    /**
     * Groups the changes and applies them. With a concrete source artifact, it also updates the
     * stored baseline, notifies observers, and republishes an event for unapplied groups.
     */
    private void updateWorklogs(Integration integration, ArtifactEvent event, LocatedArtifact locatedArtifact,
            @Nullable Artifact artifact, LogicalArtifact sourceArtifact, CollectionPair pair,
            List<Worklog> changedWorklogs, Optional<LogicalArtifact> previousArtifact) {
        List<Worklog> aggregatedChangedWorklogs = worklogAggregator.groupWorklogs(changedWorklogs);

        // Without a source artifact nothing can be stored or republished, so every group goes to
        // the target in one call. Observers are notified with the logical artifact.
        if (artifact == null) {
            if (updateWorklogsInOneEvent(integration, event, locatedArtifact, pair, aggregatedChangedWorklogs)) {
                notifyArtifactObserverArtifactProcessedWithChanges(sourceArtifact, locatedArtifact.getArtifact());
            }
            return;
        }

        // Starts with every group pending. Each attempted group is removed, and a failed group is
        // appended back at the end. The loop stops at the first group that completes without an
        // exception, whether or not it changed the target, so at most one group succeeds per
        // event. Example: for groups A, B and C, if A throws and B succeeds, remaining becomes [C,
        // A] and exceptions holds one entry.
        List<Worklog> remainingWorklogs = new ArrayList<Worklog>(aggregatedChangedWorklogs);
        List<Exception> exceptions = new ArrayList<Exception>();
        boolean updated = false;
        for (int i = 0; i < aggregatedChangedWorklogs.size(); i++) {
            Worklog worklog = aggregatedChangedWorklogs.get(i);
            remainingWorklogs.remove(worklog);
            try {
                if (updateArtifactWithChangedWorklog(integration, pair, event, locatedArtifact, worklog)) {
                    updated = true;
                }
            } catch (Exception e) {
                exceptions.add(e);
                remainingWorklogs.add(worklog);
                continue;
            }
            break;
        }
        // Storing happens before republishing, so the next event's baseline still shows the
        // remaining groups as changed.
        storeArtifact(integration, artifact, sourceArtifact, pair, changedWorklogs, remainingWorklogs, previousArtifact);

        if (updated) {
            notifyArtifactObserverArtifactProcessedWithChanges(artifact, locatedArtifact.getArtifact());
        }

        // The republished change event causes the remaining groups to be recomputed as deltas and
        // tried again later.
        if (!remainingWorklogs.isEmpty()) {
            publishEventForRemainingWorklogs(integration, event);
        }

        // The worklog exception is thrown only after storing and republishing have already
        // happened. Example: three groups that all throw give three exceptions, which equals the
        // group count.
        if (areAllWorklogsInError(aggregatedChangedWorklogs, exceptions)) {
            throw new WrappedWorklogException(exceptions);
        }
    }

    private boolean updateWorklogsInOneEvent(Integration integration, ArtifactEvent event,
            LocatedArtifact locatedArtifact, CollectionPair pair, List<Worklog> aggregatedChangedWorklogs) {
        return updateArtifactWithChangedWorklogs(integration, pair, event, locatedArtifact, aggregatedChangedWorklogs);
    }

    /**
     * Wraps one group in a list so that single and batch updates share one code path.
     */
    private boolean updateArtifactWithChangedWorklog(Integration integration, CollectionPair pair, ArtifactEvent event,
            LocatedArtifact locatedArtifact, Worklog worklog) {
        return updateArtifactWithChangedWorklogs(integration, pair, event, locatedArtifact,
                ImmutableList.of(worklog));
    }

    /**
     * Applies every computed target delta, even after one has succeeded. It returns true if any
     * delta reported an applied update. AtomicBoolean serves as a mutable holder the lambda can
     * set.
     */
    private boolean updateArtifactWithChangedWorklogs(Integration integration, CollectionPair pair,
            ArtifactEvent event, LocatedArtifact locatedArtifact, List<Worklog> worklogs) {
        AtomicBoolean isUpdateApplied = new AtomicBoolean();
        computeTargetDeltasFromSourceWorklogDelta(pair, locatedArtifact, worklogs).forEach(delta -> {
            if (updateArtifact(integration, delta, event, locatedArtifact.getCollection())) {
                isUpdateApplied.set(true);
            }
        });
        return isUpdateApplied.get();
    }

    /**
     * Builds the baseline so that applied changes appear processed and remaining ones appear
     * unseen. Example: if the source has W1' and the previous copy has W1, with W1' still
     * remaining, {W1'} plus {W1} minus {W1'} leaves {W1}. The next event then finds W1 to W1'
     * changed again.
     */
    private void storeArtifact(Integration integration, Artifact artifact, LogicalArtifact sourceArtifact,
            CollectionPair pair, List<Worklog> changedWorklogs, List<Worklog> remainingWorklogs,
            Optional<LogicalArtifact> previousArtifact) {
        List<Worklog> previousWorklogs = previousArtifact.map(
                prevArtifact -> prevArtifact.getAttributeChecked(ArtifactFields.WORKLOGS)).orElse(
                ImmutableList.<Worklog> of());
        // The set removes duplicates before previous versions are added back.
        Set<Worklog> currentWorklogs = new HashSet<Worklog>(sourceArtifact.getAttribute(ArtifactFields.WORKLOGS));
        // Previous versions of worklogs whose keys match a remaining group are restored.
        currentWorklogs.addAll(filterRemainingWorklogs(previousWorklogs, remainingWorklogs));
        // Removal comes after addition, so an object present in both the previous and changed
        // lists ends up absent.
        currentWorklogs.removeAll(filterRemainingWorklogs(changedWorklogs, remainingWorklogs));
        // The pair's date filter also applies to the stored worklogs, so out-of-window worklogs
        // are never kept in the baseline.
        List<Worklog> worklogsToStore = getFilteredWorklogs(currentWorklogs, pair);
        LogicalArtifact logicalArtifactToStore = sourceArtifact.createWorkingCopy()
                .setAttribute(ArtifactFields.WORKLOGS, worklogsToStore).toLogicalArtifact();
        artifactStorageService.store(integration, artifact, logicalArtifactToStore);
    }

    /**
     * Keeps worklogs whose WorklogKey equals the key of some remaining worklog. Matching by key
     * relates the ungrouped changed worklogs to the aggregated remaining groups. An empty
     * remaining list yields an empty result.
     */
    private List<Worklog> filterRemainingWorklogs(List<Worklog> worklogsToFilter, List<Worklog> remainingWorklogs) {
        return worklogsToFilter
                .stream()
                .filter(worklog -> remainingWorklogs.stream()
                        .map(remainingWorklog -> new WorklogAggregator.WorklogKey(remainingWorklog))
                        .collect(Collectors.toList()).contains(new WorklogAggregator.WorklogKey(worklog)))
                .collect(Collectors.toList());
    }

    /**
     * Each group can add at most one exception per pass of the loop, so equal counts mean every
     * group failed.
     */
    private boolean areAllWorklogsInError(List<Worklog> aggregatedChangedWorklogs, List<Exception> exceptions) {
        return aggregatedChangedWorklogs.size() == exceptions.size();
    }

    /**
     * Returns a new list that keeps only the worklogs isWorklogFiltered does not reject.
     */
    private List<Worklog> getFilteredWorklogs(Collection<Worklog> worklogs, CollectionPair pair) {
        return worklogs.stream().filter(worklog -> !isWorklogFiltered(pair, worklog)).collect(Collectors.toList());
    }

    /**
     * Republishes as a change event on the integration's channel, reusing the event's source
     * context, handle, collection and partition. Events without a handle publish nothing.
     */
    private void publishEventForRemainingWorklogs(Integration integration, ArtifactEvent event) {
        if (event.getArtifactHandle().isPresent()) {
            ArtifactEventChannel channel = artifactEventBus.getChannel(integration);
            ArtifactChangeEvent changeEvent = ArtifactEvent.createChangeEvent(event.getSourceContext(), event
                    .getArtifactHandle().get(), event.getCollectionId(), event.getCollectionPartitionId().get());
            channel.publish(changeEvent);
        }
    }

    private Worklog getWorklog(LogicalArtifactDelta sourceLogDelta) {
        List<Worklog> worklogs = sourceLogDelta.getWorklogsDelta().getDeltaAsWorklogs();
        Preconditions.checkState(worklogs.size() == 1, "Expecting one delta worklog but got %s", worklogs);
        Worklog worklog = worklogs.get(0);
        expandContext(worklog);
        return worklog;
    }

    /**
     * Throws NullPointerException when the collection has no model id, and IllegalStateException
     * when it differs from the artifact's model id.
     */
    void checkLogicalArtifactModelId(LogicalArtifact logicalArtifact, String collectionId) {
        String actualArtifactModelId = logicalArtifact.getArtifactModel().getId();
        String expectedArtifactModelId = collectionService.retrieve(collectionId).getArtifactModelId();
        Preconditions.checkState(Preconditions.checkNotNull(expectedArtifactModelId).equals(actualArtifactModelId),
                MessageFormat.format("Unexpected artifactModelId, expected: {0}, got: {1}", expectedArtifactModelId,
                        actualArtifactModelId));
    }

    /**
     * Merges the source worklog changes into a model-level copy of the target's current worklogs.
     * The merged worklogs are placed on one copy of the target, mapped back onto a second, fresh
     * working copy, and that copy is split into deltas.
     */
    List<ArtifactDelta> computeTargetDeltasFromSourceWorklogDelta(CollectionPair pair,
            LocatedArtifact locatedArtifact, List<Worklog> sourceWorklogDeltas) {
        ArtifactAndModelMapping entityMapping = retrieveMappingFromModel(locatedArtifact.getCollection());

        // We create a stub logical artifact holding only the target's worklogs to transform the change into.
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(locatedArtifact.getArtifact()
                .getRepositoryHandle());
        LogicalArtifact logicalTargetWithWorklogsOnly = createLogicalTargetWithWorklogsOnly(pair,
                locatedArtifact.getCollection(), locatedArtifact.getArtifact(), artifactService);

        LogicalArtifact effectiveChangesForTarget = worklogDeltaComputer.applyWorklogDelta(sourceWorklogDeltas,
                logicalTargetWithWorklogsOnly);
        // Those are the effective worklogs that will be imported
        List<Worklog> changedWorklogs = WorklogDeltaComputer.getWorklogs(effectiveChangesForTarget);
        // This copy receives the mapping result and is later split into deltas. The other copy
        // only serves as the mapping source.
        ArtifactWorkingCopy targetArtifactWorkingCopy = locatedArtifact.getArtifact().createWorkingCopy();
        Artifact changesForTargetArtifact = locatedArtifact.getArtifact().createWorkingCopy()
                .setAttribute(WorklogDeltaComputer.getWorklogsField(targetArtifactWorkingCopy), changedWorklogs)
                .toArtifact();
        EntityContext sourceContext = EntityContexts.create(changesForTargetArtifact, artifactService);
        MappingSource source = MappingSources.createFromContext(sourceContext);
        MutableEntityContext targetContext = EntityContexts.create(targetArtifactWorkingCopy, artifactService);
        // UPDATE flow, with no third context and the pair's default field flow; the same settings
        // are used in createLogicalTargetWithWorklogsOnly.
        EntityMappingContext mappingContext = EntityMappingContext.create(source, targetContext, Optional.empty(),
                EntityFlowType.UPDATE, getDefaultFieldFlow(pair));

        applyEffectiveMappingForWorklogs(entityMapping, mappingContext);

        return artifactDeltaSplitter.splitNewAndModifedWorklogs(targetArtifactWorkingCopy);
    }

    /**
     * Convenience overload that wraps one source worklog delta in a list.
     */
    List<ArtifactDelta> computeTargetDeltasFromSourceWorklogDelta(CollectionPair pair,
            LocatedArtifact targetCollectionArtifact, Worklog sourceWorklogDelta) {
        return computeTargetDeltasFromSourceWorklogDelta(pair, targetCollectionArtifact,
                ImmutableList.of(sourceWorklogDelta));
    }

    /**
     * Maps the worklogs of the given artifact into a new logical artifact of the target collection's model.
     */
    private LogicalArtifact createLogicalTargetWithWorklogsOnly(CollectionPair pair,
            RepositoryCollection targetCollection, Artifact artifact, ArtifactService artifactService) {
        // Throws NullPointerException if the target collection has no artifact model id.
        LogicalArtifactWorkingCopy workingCopy = artifactModelService.retrieve(
                Preconditions.checkNotNull(targetCollection.getArtifactModelId())).createWorkingCopy();

        EntityContext sourceContext = EntityContexts.create(artifact, artifactService);
        MappingSource source = MappingSources.createFromContext(sourceContext);
        // The target context is built over the model working copy with the model service, unlike
        // computeTargetDeltasFromSourceWorklogDelta, which uses the repository's artifact service.
        MutableEntityContext targetContext = EntityContexts.create(workingCopy, artifactModelService);
        EntityMappingContext mappingContext = EntityMappingContext.create(source, targetContext, Optional.empty(),
                EntityFlowType.UPDATE, getDefaultFieldFlow(pair));
        applyEffectiveMappingForWorklogs(retrieveMappingFromModel(targetCollection), mappingContext);

        return workingCopy.toLogicalArtifact();
    }

    /**
     * Only the first of the collection's mapping ids is used. An empty list makes get(0) throw.
     */
    ArtifactAndModelMapping retrieveMappingFromModel(RepositoryCollection collection) {
        return artifactAndModelMappingService
                .retrieve(collection.getMappingFromModelIds().get(0));
    }

    /**
     * Restricts the mapping to field mappings that target the worklogs field. It throws
     * IllegalStateException when none exist, so worklogs are never silently left unmapped.
     */
    private void applyEffectiveMappingForWorklogs(ArtifactAndModelMapping mapping, EntityMappingContext mappingContext) {
        ArtifactAndModelMapping effectiveMapping = mapping.createEffectiveMapping(MappingPredicates
                .targetIsWorklogsField());
        Preconditions.checkState(!effectiveMapping.getArtifactMappings().getFieldMappings().isEmpty(),
                "Expected mappings for worklogs");
        entityMappingService.applyMapping(effectiveMapping, effectiveMapping.getArtifactMappings(), mappingContext);
    }

    /**
     * Retrieves the previously stored artifact; if the schema of its worklogs differs from the source worklogs, the
     * stored worklogs are converted to the source worklog schema.
     */
    private Optional<LogicalArtifact> getPreviousArtifact(LogicalArtifact sourceArtifact, Integration integration,
            ArtifactEvent event) {
        Optional<LogicalArtifact> previousArtifact = artifactStorageService.retrieveLogicalArtifact(integration,
                event.getArtifactHandle().get());
        if (previousArtifact.isPresent()) {
            List<Worklog> previousWorklogs = previousArtifact.get().getAttributeChecked(
                    ArtifactFields.WORKLOGS);
            List<Worklog> sourceWorklogs = sourceArtifact.getAttributeChecked(ArtifactFields.WORKLOGS);
            // Schemas are compared using only the first worklog of each list, and conversion is
            // skipped when either list is empty.
            if (!previousWorklogs.isEmpty() && !sourceWorklogs.isEmpty()) {
                Schema previousSchema = previousWorklogs.get(0).getSchema();
                Schema sourceSchema = sourceWorklogs.get(0).getSchema();
                if (!previousSchema.equals(sourceSchema)) {
                    List<Worklog> equivalentWorklogs = previousWorklogs.stream()
                            .map(convertToUseNewWorklogModelSchema(sourceWorklogs)).collect(Collectors.toList());
                    return Optional.of(sourceArtifact.createWorkingCopy()
                            .setAttribute(ArtifactFields.WORKLOGS, equivalentWorklogs).toLogicalArtifact());
                }
            }
        }

        return previousArtifact;
    }

    /**
     * Each stored worklog is matched to the first source worklog with the same worklog id and
     * rebuilt in that source schema. A stored worklog with no match is returned unchanged, still
     * in its old schema.
     */
    private Function<Worklog, Worklog> convertToUseNewWorklogModelSchema(List<Worklog> sourceWorklogs) {
        return oldWorklog -> {
            return sourceWorklogs.stream().filter(newWorklog -> isEquivalent(oldWorklog, newWorklog)).findFirst()
                    .map(copyWorklog(oldWorklog)).orElse(oldWorklog);
        };
    }

    /**
     * Starts from a copy of the new worklog and overwrites it with the old worklog's values for
     * equivalent fields. Fields missing from the new schema are skipped, and fields only the new
     * schema has keep their new values.
     */
    private Function<Worklog, Worklog> copyWorklog(Worklog oldWorklog) {
        return newWorklog -> {
            WorklogBuilder builder = newWorklog.copy();
            EntityAttributeCopier.from(oldWorklog).to(builder).equivalentFieldsOnly().skipMissingTargetFields().copy();
            return builder.create();
        };
    }

    /**
     * Both schemas must declare WORKLOG_ID. Objects.equal is null-safe, so two worklogs whose ids
     * are both null count as equivalent.
     */
    private boolean isEquivalent(Worklog prevWorklog, Worklog newWorklog) {
        return prevWorklog.getSchema().hasField(StandardFields.WORKLOG_ID)
                && newWorklog.getSchema().hasField(StandardFields.WORKLOG_ID)
                && Objects.equal(prevWorklog.getAttribute(StandardFields.WORKLOG_ID),
                        newWorklog.getAttribute(StandardFields.WORKLOG_ID));
    }
}
