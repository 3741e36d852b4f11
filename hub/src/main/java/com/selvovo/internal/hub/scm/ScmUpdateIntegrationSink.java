/*
 * Writes data from a newly created source artifact into matching artifacts in each right-hand
 * (target) collection of an integration. For a new-artifact event, it first checks the integration
 * filter for each target collection and sets or clears a not-in-integration flag on the source
 * artifact. It then reads the pair's source lookup key field from the logical artifact as text and
 * resolves that text to referenced artifact handles. Each handle is locked, retrieved and kept
 * only if it belongs to the collection. The collection's first from-model mapping is then applied
 * in update flow onto a working copy of it. The resulting delta goes to the inherited update step,
 * and the observer is notified only when that step reports changes.
 */
package com.selvovo.internal.hub.scm;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.ProcessFlag;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactChangeEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactNewEvent;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider.LogicalArtifactWithSource;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.sink.ArtifactUpdateIntegrationSink;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.referenced.artifacts.ReferencedArtifactFinder;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.richtext.RichTextToPlainTextService;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.MutableEntityContext;
import com.selvovo.services.artifact.event.ArtifactLockService;
import com.selvovo.services.integration.EntityFlowType;
import com.selvovo.services.mapping.EntityMappingContext;
import com.selvovo.services.mapping.EntityMappingService;
import com.selvovo.services.mapping.MappingSource;
import com.selvovo.services.mapping.MappingSources;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring build a new sink, with its own processing-scoped mapping service,
 * each time one is requested from the container.
 */
@Component
@Scope("prototype")
class ScmUpdateIntegrationSink extends ArtifactUpdateIntegrationSink {

    private final RepositoryCollectionService repositoryCollectionService;
    private final EntityMappingService entityMappingService;
    private final ArtifactServiceLocator artifactServiceLocator;
    private final ArtifactAndModelMappingService artifactEntityMappingModelService;
    private final LogicalArtifactProvider logicalArtifactProvider;
    private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;
    private final ArtifactModelService artifactModelService;
    private final ArtifactLockService artifactLockService;
    private final RichTextToPlainTextService plainTextService;
    private final Provider<ReferencedArtifactFinder> referencedArtifactFinder;
    private final ArtifactProvider artifactProvider;
    private final ArtifactStorageService artifactStorageService;
    private final Logger logger;

    /**
     * The injected constructor passes in a logger for this class; the other constructor accepts
     * any logger.
     */
    @Inject
    ScmUpdateIntegrationSink(RepositoryCollectionService repositoryCollectionService,
                             ArtifactModelService artifactModelService,
                             @ProcessingScope EntityMappingService entityMappingService,
                             ArtifactServiceLocator artifactServiceLocator,
                             ArtifactAndModelMappingService artifactEntityMappingModelService,
                             LogicalArtifactProvider logicalArtifactProvider,
                             RepositoryCollectionArtifactService repositoryCollectionArtifactService,
                             ArtifactLockService artifactLockService,
                             RichTextToPlainTextService plainTextService,
                             Provider<ReferencedArtifactFinder> referencedArtifactFinder,
                             ArtifactProvider artifactProvider,
                             ArtifactStorageService artifactStorageService) {
        this(repositoryCollectionService, artifactModelService, entityMappingService,
                artifactServiceLocator, artifactEntityMappingModelService, logicalArtifactProvider,
                repositoryCollectionArtifactService, artifactLockService, plainTextService, referencedArtifactFinder,
                artifactProvider, artifactStorageService, LoggerFactory.getLogger(ScmUpdateIntegrationSink.class));
    }

    ScmUpdateIntegrationSink(RepositoryCollectionService repositoryCollectionService,
                             ArtifactModelService artifactModelService,
                             EntityMappingService entityMappingService,
                             ArtifactServiceLocator artifactServiceLocator,
                             ArtifactAndModelMappingService artifactEntityMappingModelService,
                             LogicalArtifactProvider logicalArtifactProvider,
                             RepositoryCollectionArtifactService repositoryCollectionArtifactService,
                             ArtifactLockService artifactLockService,
                             RichTextToPlainTextService plainTextService,
                             Provider<ReferencedArtifactFinder> referencedArtifactFinder,
                             ArtifactProvider artifactProvider,
                             ArtifactStorageService artifactStorageService,
                             Logger logger) {
        this.repositoryCollectionService = repositoryCollectionService;
        this.artifactModelService = artifactModelService;
        this.entityMappingService = entityMappingService;
        this.artifactServiceLocator = artifactServiceLocator;
        this.artifactEntityMappingModelService = artifactEntityMappingModelService;
        this.logicalArtifactProvider = logicalArtifactProvider;
        this.repositoryCollectionArtifactService = repositoryCollectionArtifactService;
        this.artifactLockService = artifactLockService;
        this.plainTextService = plainTextService;
        this.referencedArtifactFinder = referencedArtifactFinder;
        this.artifactProvider = artifactProvider;
        this.artifactStorageService = artifactStorageService;
        this.logger = logger;
    }

    /**
     * Change events leave target artifacts untouched; only new-artifact events run the
     * lookup-and-update path.
     */
    @Override
    public void handleArtifactChanged(Integration configuration, ArtifactChangeEvent event) {
    }

    @Override
    public void handleArtifactNew(Integration configuration, ArtifactNewEvent event) {
        locateAndUpdateArtifact(configuration, event);
    }

    /**
     * Each target artifact is handled in turn: its context is expanded, a delta is mapped from the
     * logical artifact, and the inherited update step applies it.
     */
    void locateAndUpdateArtifact(Integration integration, ArtifactEvent event) {
        List<LocatedArtifact> locatedArtifacts = locateArtifactsInTargetCollections(integration, event);
        locatedArtifacts.forEach(locatedArtifact -> {
            expandContext(locatedArtifact.getArtifact(), locatedArtifact.getCollection());

            // The logical artifact is computed again for every located artifact, separately from
            // the computation done while locating them.
            LogicalArtifactWithSource logicalArtifactWithSource = logicalArtifactProvider
                    .computeLogicalArtifactFromEvent(integration, event);

            // A null delta fails at once with a NullPointerException instead of reaching the
            // update step.
            ArtifactDelta delta = Preconditions.checkNotNull(createDelta(integration, locatedArtifact, event,
                    logicalArtifactWithSource));
            // When the event carries a source artifact, the observer receives it as the changed
            // entity; otherwise it receives the logical artifact.
            if (updateArtifact(integration, delta, event, locatedArtifact.getCollection())) {
                notifyArtifactObserverArtifactProcessedWithChanges(logicalArtifactWithSource.getSourceArtifact()
                        .map(Entity.class::cast).orElse(logicalArtifactWithSource.getLogicalArtifact()),
                        locatedArtifact.getArtifact());
            }
        });

    }

    @Override
    protected ArtifactChange generateArtifactChange(ArtifactEvent event, ArtifactDelta delta) {
        return artifactChangeService.createUpdateChange(retrieveSourceArtifact(event), delta.toArtifact(), delta);
    }

    /**
     * Only the summary, location and formatted id standard fields are loaded; an event without a
     * handle yields an empty result.
     */
    private Optional<Artifact> retrieveSourceArtifact(ArtifactEvent event) {
        return event
                .getArtifactHandle()
                .map(handle -> artifactProvider.retrieveArtifactWithStandardFields(handle, StandardFields.SUMMARY,
                        StandardFields.LOCATION, StandardFields.FORMATTED_ID));
    }

    /**
     * Each right-hand collection id is checked in order. Collections whose filter rejects the
     * logical artifact, or whose lookup throws ArtifactNotFoundException, add nothing, so the
     * result may be empty.
     */
    protected List<LocatedArtifact> locateArtifactsInTargetCollections(Integration configuration,
            ArtifactEvent event) {
        ImmutableList.Builder<LocatedArtifact> locatedArtifactsBuilder = ImmutableList.builder();
        LogicalArtifactWithSource logicalArtifactWithSource = logicalArtifactProvider
                .computeLogicalArtifactFromEvent(configuration, event);
        LogicalArtifact sourceLogicalArtifact = logicalArtifactWithSource.getLogicalArtifact();
        Optional<ArtifactHandle> artifactHandle = event.getArtifactHandle();

        // A present source artifact is passed to trackJointArtifacts together with the event's own
        // collection, once, before any target collection is checked.
        logicalArtifactWithSource.getSourceArtifact().ifPresent(
                a -> trackJointArtifacts(configuration, repositoryCollectionService.retrieve(event.getCollectionId()),
                        a));

        for (String targetCollectionId : configuration.getRightCollectionIds()) {
            RepositoryCollection collection = repositoryCollectionService.retrieve(targetCollectionId);
            try {
                if (!isArtifactIncludedByFilter(
                        sourceLogicalArtifact,
                        createArtifactFilterContext(configuration, event, targetCollectionId,
                                logicalArtifactWithSource.getSourceArtifact(), EntityFlowType.UPDATE))) {
                    // Filtering is decided per target collection, so one source artifact can be
                    // filtered for one collection and located in another.
                    logger.debug("Integration {} is filtering source artifact {}", configuration.getId(),
                            sourceLogicalArtifact);
                    logArtifactEventFiltered(event, configuration);

                    // The flag is keyed by the integration and the source handle. Events without a
                    // handle are filtered without any flag being recorded.
                    if (artifactHandle.isPresent()) {
                        artifactStorageService.addProcessFlags(configuration, artifactHandle.get(),
                                ProcessFlag.NOT_IN_INTEGRATION);
                    }
                    continue;
                }
                // if an artifact was filtered out and now is not, we should unset the
                // filter mask here
                if (artifactHandle.isPresent()) {
                    artifactStorageService.removeProcessFlags(configuration, artifactHandle.get(),
                            ProcessFlag.NOT_IN_INTEGRATION);
                }

                // The pair links the event's source collection to this target collection and
                // supplies its lookup key field.
                CollectionPair pair = configuration.getPair(event.getCollectionId(), targetCollectionId);
                locatedArtifactsBuilder.addAll(locateArtifactsInCollection(
                        sourceLogicalArtifact, collection, event, pair));
            } catch (ArtifactNotFoundException e) {
                // skip this target collection
            }
        }

        List<LocatedArtifact> locatedArtifacts = locatedArtifactsBuilder.build();
        if (locatedArtifacts.isEmpty()) {
            logger.info("Could not locate any artifacts to update using {}", sourceLogicalArtifact);
        }
        return locatedArtifacts;
    }

    private List<LocatedArtifact> locateArtifactsInCollection(LogicalArtifact logicalArtifact,
            RepositoryCollection collection, ArtifactEvent event, CollectionPair pair) {

        // A pair with no source lookup key field has no way to find targets, so it locates
        // nothing.
        if (pair.getSourceLookupKeyField().isPresent()) {

            // The trailing get throws NoSuchElementException if the key field cannot be resolved
            // within the logical artifact.
            Field<?> modelField = pair
                    .getSourceLookupKeyField()
                    .get()
                    .resolveWithin(logicalArtifact)
                    .get();

            // The key field must have no component type, so only a single value is read; any other
            // field stops processing with IllegalStateException.
            Preconditions.checkState(modelField.getComponentType() == null);

            // Each referenced link is resolved separately. Links whose artifact is outside the
            // collection are dropped, so two references with one outside the collection yield one
            // located artifact.
            return findReferencedArtifacts(modelField, logicalArtifact, collection).stream()
                    .map(link -> locateArtifactInCollection(collection, event, link))
                    .flatMap(o -> o.map(Stream::of).orElse(Stream.empty()))
                    .collect(Collectors.toList());
        }
        return ImmutableList.of();
    }

    private List<ArtifactLink> findReferencedArtifacts(Field<?> modelField, LogicalArtifact logicalArtifact,
            RepositoryCollection collection) {
        // An empty or non-text key value gives an empty list, so no finder lookup is made.
        Optional<String> value = getFieldValueAsString(modelField, logicalArtifact);
        List<ArtifactHandle> foundReferences = value.map(findReferencedArtifact(collection)).orElse(ImmutableList.of());
        return foundReferences.stream()
                .map(ArtifactLink::create)
                .collect(Collectors.toList());
    }

    /**
     * Rich text is converted to plain text, strings are used as they are, and every other field
     * type yields empty, so it is never used for lookup.
     */
    private Optional<String> getFieldValueAsString(Field<?> modelField, LogicalArtifact logicalArtifact) {
        if (logicalArtifact.isAttributeEmpty(modelField)) {
            return Optional.empty();
        }
        if (modelField.getType() == RichText.class) {
            return Optional.ofNullable(plainTextService.toString((RichText) logicalArtifact.getAttributeChecked(
                    modelField)));
        } else if (modelField.getType() == String.class) {
            return Optional.of((String) logicalArtifact.getAttributeChecked(modelField));
        } else {
            return Optional.empty();
        }
    }

    /**
     * The function is bound to the target collection's id, so the text is matched only against
     * that collection.
     */
    private Function<String, List<ArtifactHandle>> findReferencedArtifact(RepositoryCollection collection) {
        // a fresh finder instance is obtained for every lookup
        return stringValue -> referencedArtifactFinder.get().findAllReferencedArtifacts(collection.getId(),
                stringValue);
    }

    /**
     * The event holds a lock on the target handle from before retrieval. The lock is taken whether
     * or not the artifact turns out to belong to the collection.
     */
    private Optional<LocatedArtifact> locateArtifactInCollection(RepositoryCollection collection,
            ArtifactEvent event, ArtifactLink artifactLink) {
        ArtifactHandle handle = artifactLink.getTarget();
        artifactLockService.lock(event, handle);
        Artifact artifact = artifactServiceLocator.getArtifactService(handle.getRepositoryHandle())
                .retrieveArtifact(handle);

        // Referenced artifacts that live in the repository but fall outside the collection are
        // logged and skipped.
        if (repositoryCollectionArtifactService.inCollection(collection, artifact)) {
            return Optional.of(LocatedArtifact.create(artifact, collection));
        }
        logger.info("Artifact {} is not part of Collection {}", artifact, collection.toString());
        return Optional.empty();
    }

    /**
     * This resolves the pair, mapping and artifact service for the located artifact's collection
     * and repository, then delegates to the overload that builds the delta.
     */
    private ArtifactDelta createDelta(Integration integration, LocatedArtifact locatedArtifact, ArtifactEvent event,
            LogicalArtifactWithSource logicalArtifactWithSource) {

        CollectionPair pair = integration.getPair(event.getCollectionId(), locatedArtifact.getCollection().getId());
        ArtifactAndModelMapping mapping = computeMappingFromModel(locatedArtifact.getCollection());
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(locatedArtifact.getArtifact()
                .getRepositoryHandle());
        return createDelta(pair, locatedArtifact.getCollection(), locatedArtifact.getArtifact(),
                logicalArtifactWithSource.getLogicalArtifact(), mapping, artifactService);
    }

    private ArtifactAndModelMapping computeMappingFromModel(RepositoryCollection collection) {
        // Only the first from-model mapping id is used. An empty id list throws
        // IndexOutOfBoundsException.
        return artifactEntityMappingModelService.retrieve(collection.getMappingFromModelIds().get(0));
    }

    /**
     * The mapping reads from the logical artifact's context and writes into a mutable context
     * wrapping a working copy. The target's partition and the pair's default field flow restrict
     * what is written, and the working copy's accumulated edits become the returned delta.
     */
    ArtifactDelta createDelta(CollectionPair pair, RepositoryCollection targetArtifactCollection,
            Artifact targetArtifact, LogicalArtifact logicalArtifact, ArtifactAndModelMapping mapping,
            ArtifactService artifactService) {
        ArtifactWorkingCopy targetArtifactWorkingCopy = targetArtifact.createWorkingCopy();
        CollectionPartition targetPartition = repositoryCollectionArtifactService.resolvePartition(
                targetArtifactCollection, targetArtifact);
        EntityContext sourceContext = EntityContexts.create(logicalArtifact, artifactModelService);
        MappingSource source = MappingSources.createFromContext(sourceContext);
        MutableEntityContext targetContext = EntityContexts.create(targetArtifactWorkingCopy, artifactService);

        EntityMappingContext mappingContext = EntityMappingContext
                .create(source, targetContext, Optional.of(targetPartition), EntityFlowType.UPDATE,
                        getDefaultFieldFlow(pair));

        applyMapping(mapping, mappingContext);
        return targetArtifactWorkingCopy.toDelta();
    }

    private void applyMapping(ArtifactAndModelMapping mapping, EntityMappingContext mappingContext) {
        // Sub-entity mappings are stripped, so only top-level artifact field mappings reach the
        // target working copy.
        ArtifactAndModelMapping effectiveMapping = mapping.withoutSubEntities();
        entityMappingService.applyMapping(effectiveMapping, effectiveMapping.getArtifactMappings(), mappingContext);
    }

}
