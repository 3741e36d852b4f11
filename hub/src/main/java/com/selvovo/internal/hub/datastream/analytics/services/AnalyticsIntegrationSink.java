/*
 * Turns artifact events from an integration into new entries in an analytics target collection,
 * one entry per processed event. New and changed events read the current collection artifact and
 * build its logical form. The event is skipped when the stored copy shows nothing reportable.
 * Remove events use the stored logical artifact instead. A route then picks the target partition,
 * where a working copy is filled by the collection's mapping and by the analytics columns, and is
 * then created. After creation the stored copy and the NOT_IN_INTEGRATION flag are updated, the
 * change is tracked and observers are notified.
 */
package com.selvovo.internal.hub.datastream.analytics.services;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.serialization.CacheKeySerializer;
import com.selvovo.artifacts.spi.CacheKey;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.ProcessFlag;
import com.selvovo.hub.artifactevent.ArtifactChangeEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactNewEvent;
import com.selvovo.hub.artifactevent.ArtifactRemoveEvent;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.MutableEntityContext;
import com.selvovo.services.artifact.event.ArtifactChangeService;
import com.selvovo.services.integration.EntityFlowType;
import com.selvovo.services.integration.IntegrationSink;
import com.selvovo.services.mapping.EntityMappingContext;
import com.selvovo.services.mapping.EntityMappingService;
import com.selvovo.services.mapping.MappingSource;
import com.selvovo.services.mapping.MappingSources;

import java.net.URI;
import java.util.Date;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring build a fresh instance for each lookup. This sink only ever creates
 * target artifacts: it never updates or deletes them, so the target collection accumulates one row
 * per reported event.
 */
@Component
@Scope("prototype")
class AnalyticsIntegrationSink extends IntegrationSink {

    /**
     * These three strings are written into the ARTIFACT_EVENT column and read back from it in
     * setOrUnsetNoLongerInIntegrationFlag. Changing one value changes both what is recorded and
     * which flag is toggled.
     */
    private static final String EVENT_TYPE_STRING_CHANGED = "changed";
    private static final String EVENT_TYPE_STRING_FILTERED = "filtered";
    private static final String EVENT_TYPE_STRING_REMOVED = "removed";
    /**
     * The same CREATE flow type is given to the mapping context and to the filter context, so
     * mapping and filtering judge the entry by the same flow.
     */
    private static final EntityFlowType ENTITY_FLOW_TYPE = EntityFlowType.CREATE;

    private final LogicalArtifactProvider logicalArtifactProvider;
    private final EntityMappingService entityMappingService;
    private final ArtifactServiceLocator artifactServiceLocator;
    private final CollectionPartitionArtifactService collectionPartitionArtifactService;
    private final Logger logger;
    private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
    private final RepositoryCollectionService repositoryCollectionService;
    /**
     * Serializes artifact handles into the string stored in the artifact id column.
     */
    private final CacheKeySerializer cacheKeySerializer = CacheKeySerializer.instance();
    private final ArtifactAndModelMappingService artifactEntityMappingModelService;
    private final ArtifactStorageService artifactStorageService;
    private final ArtifactChangeService artifactChangeService;
    private final ArtifactModelService artifactModelService;
    private final CollectionPartitionService collectionPartitionService;

    /**
     * Constructor used for injection; it delegates to the package-visible constructor below,
     * supplying a logger for this class.
     */
    @Inject
    AnalyticsIntegrationSink(ArtifactModelService artifactModelService,
            LogicalArtifactProvider logicalArtifactProvider, //
            CollectionPartitionArtifactService collectionPartitionArtifactService, //
            ArtifactServiceLocator artifactServiceLocator, //
            @ProcessingScope EntityMappingService entityMappingService, //
            ArtifactAndModelMappingService artifactEntityMappingModelService, //
            ArtifactRepositoryRegistry artifactRepositoryRegistry, //
            RepositoryCollectionService repositoryCollectionService, //
            ArtifactStorageService artifactStorageService, //
            ArtifactChangeService artifactChangeService, CollectionPartitionService collectionPartitionService) {
        this(artifactModelService, logicalArtifactProvider, collectionPartitionArtifactService, artifactServiceLocator,
                entityMappingService, artifactEntityMappingModelService, artifactRepositoryRegistry,
                repositoryCollectionService, artifactStorageService, artifactChangeService, collectionPartitionService,
                LoggerFactory.getLogger(AnalyticsIntegrationSink.class));
    }

    /**
     * Package-visible constructor that takes the logger explicitly; the injected constructor
     * passes its own logger here.
     */
    AnalyticsIntegrationSink(ArtifactModelService artifactModelService,
            LogicalArtifactProvider logicalArtifactProvider, //
            CollectionPartitionArtifactService collectionPartitionArtifactService, //
            ArtifactServiceLocator artifactServiceLocator, //
            EntityMappingService entityMappingService, //
            ArtifactAndModelMappingService artifactEntityMappingModelService, //
            ArtifactRepositoryRegistry artifactRepositoryRegistry, //
            RepositoryCollectionService repositoryCollectionService, //
            ArtifactStorageService artifactStorageService, //
            ArtifactChangeService artifactChangeService, //
            CollectionPartitionService collectionPartitionService, //
            Logger logger) {
        this.artifactModelService = checkNotNull(artifactModelService);
        this.logicalArtifactProvider = checkNotNull(logicalArtifactProvider);
        this.collectionPartitionArtifactService = checkNotNull(collectionPartitionArtifactService);
        this.artifactServiceLocator = checkNotNull(artifactServiceLocator);
        this.entityMappingService = checkNotNull(entityMappingService);
        this.artifactEntityMappingModelService = checkNotNull(artifactEntityMappingModelService);
        this.artifactRepositoryRegistry = checkNotNull(artifactRepositoryRegistry);
        this.repositoryCollectionService = checkNotNull(repositoryCollectionService);
        this.artifactStorageService = artifactStorageService;
        this.artifactChangeService = checkNotNull(artifactChangeService);
        this.collectionPartitionService = checkNotNull(collectionPartitionService);
        this.logger = checkNotNull(logger);
    }

    /**
     * New and changed events take the same path, because both are resolved from the artifact's
     * current state in its collection partition.
     */
    @Override
    public void handleArtifactNew(Integration integration, final ArtifactNewEvent event) {
        handleExistingArtifactEvent(integration, event);
    }

    @Override
    public void handleArtifactChanged(Integration integration, final ArtifactChangeEvent event) {
        handleExistingArtifactEvent(integration, event);
    }

    /**
     * The source artifact of a remove event can no longer be read, so the last logical artifact
     * stored for this integration stands in for it. The event must carry a handle, or get() throws
     * NoSuchElementException. With no stored copy the event is logged and dropped. With no route
     * it is dropped inside computeCollectionPartition.
     */
    @Override
    public void handleArtifactRemoved(Integration integration, final ArtifactRemoveEvent event) {
        Optional<LogicalArtifact> logicalArtifact = artifactStorageService
                .retrieveLogicalArtifact(integration, event.getArtifactHandle().get())//
                .map(logicalArtifactProvider::copyWithValidSchema);
        if (logicalArtifact.isPresent()) {
            // No repository artifact is available for routing a removed artifact, so an empty one
            // is passed.
            Optional<CollectionPartition> collectionPartition = computeCollectionPartition(
                    integration, event, logicalArtifact, Optional.<Artifact> empty());
            if (collectionPartition.isPresent()) {
                processRemovedArtifactEvent(event, integration, collectionPartition.get(), logicalArtifact.get());
            }
        } else {
            logger.info("Artifact event {} cannot be processed; no previous record of the artifact exists", event);
        }
    }

    /**
     * The steps run in this order: resolve the artifact, derive a logical artifact (empty when
     * nothing reportable changed), then find the target partition. Joint artifacts are tracked
     * whenever the artifact resolves, even if the event is later skipped. The
     * logicalArtifact.get() call below cannot fail, because a partition is only found when a
     * logical artifact is present.
     */
    void handleExistingArtifactEvent(Integration integration, final ArtifactEvent event) {
        Optional<CollectionArtifact> artifact = computeArtifactFromExistingEvent(event, integration);
        Optional<LogicalArtifact> logicalArtifact = computeLogicalArtifactFromExistingEvent(event, integration,
                artifact);
        Optional<CollectionPartition> collectionPartition = computeCollectionPartition(
                integration, event, logicalArtifact, artifact.map(CollectionArtifact::getSourceArtifact));

        // Track joint artifacts of the source artifact within the event's collection
        artifact.ifPresent(a -> {
            // The collection comes from the event's collection id, not from the routed target.
            RepositoryCollection collection = repositoryCollectionService.retrieve(event.getCollectionId());
            trackJointArtifacts(integration, collection, a.getSourceArtifact());
        });

        if (collectionPartition.isPresent()) {
            processExistingArtifactEvent(event, integration, collectionPartition.get(), logicalArtifact.get(), artifact);
        }
    }

    /**
     * Through flatMap, an empty logical artifact yields no partition, and no route lookup or log
     * line happens. Only a missing route is logged.
     */
    private Optional<CollectionPartition> computeCollectionPartition(
            Integration integration, final ArtifactEvent event,
            Optional<LogicalArtifact> logicalArtifact, Optional<Artifact> repositoryArtifact) {
        return logicalArtifact.flatMap(la -> {
            Optional<RouteTarget> routeTarget = getRouteTarget(integration, event, la, repositoryArtifact);
            if (!routeTarget.isPresent()) {
                logger.info("Artifact event {} cannot be processed; route no longer exists for source", event);
            }
            return routeTarget.map(this::getTargetCollectionPartition);
        });
    }

    /**
     * When the event carries a handle it must also carry a partition id, otherwise get() throws
     * NoSuchElementException. The retrieved artifact includes mapped, routed and standard fields,
     * which the logical artifact is then computed from.
     */
    private Optional<CollectionArtifact> computeArtifactFromExistingEvent(final ArtifactEvent event,
            Integration integration) {
        return event
                .getArtifactHandle()//
                .map(ah -> collectionPartitionArtifactService
                        .retrieveArtifactIncludingMappedRoutedAndStandardFields(ah, event.getCollectionPartitionId()
                                .get(), integration));
    }

    /**
     * There are three outcomes. A resolved artifact with reportable changes yields its computed
     * logical artifact. A resolved artifact without them yields empty, so the event is skipped.
     * With no artifact, whatever the event carries is returned unchecked.
     */
    private Optional<LogicalArtifact> computeLogicalArtifactFromExistingEvent(
            final ArtifactEvent event, Integration integration, Optional<CollectionArtifact> artifact) {
        if (artifact.isPresent()) {
            LogicalArtifact logicalArtifact = logicalArtifactProvider
                    .computeLogicalArtifactFromCollectionArtifact(artifact.get());
            // Compare with the stored copy of the artifact's contents so that unchanged artifacts are not
            // reported again.
            ArtifactHandle sourceHandle = artifact.get().getSourceArtifact().toHandle();
            if (isArtifactStateAlreadyReported(integration, sourceHandle, logicalArtifact)) {
                logger.trace("Skipping artifact entry {} with no changes for integration {}",
                        sourceHandle.getDisplayString(), integration.getId());
                return Optional.empty();
            } else {
                // The stored copy is replaced only after the entry is created (see
                // createTargetArtifact), so later comparisons are made against the last
                // reported state, not the last seen state.
                return Optional.of(logicalArtifact);
            }
        }
        // No source artifact available; use the logical artifact carried by the event.
        return event.getLogicalArtifact();
    }

    /**
     * The remove path passes no collection artifact. As a result, createTargetArtifact populates
     * from the logical artifact, leaves the stored copy alone, tracks no persons, and the event
     * column reads "removed".
     */
    void processRemovedArtifactEvent(final ArtifactEvent event,
            Integration integration, CollectionPartition targetPartition, LogicalArtifact logicalArtifact) {
        ArtifactHandle ah = event.getArtifactHandle().get();
        AnalyticsContext context = createAnalyticsContext(event, integration, targetPartition, logicalArtifact, Optional
                .<CollectionArtifact> empty());
        createTargetArtifact(context);
        logger.info("Created remove entry for artifact {} for integration {}", ah.getDisplayString(), integration.getId());
    }

    /**
     * The target collection is the one enclosing the target partition. The integration pair is
     * keyed by the event's source collection id together with that target collection id.
     */
    private AnalyticsContext createAnalyticsContext(final ArtifactEvent event, Integration integration,
            CollectionPartition targetPartition, LogicalArtifact logicalArtifact, Optional<CollectionArtifact> artifact) {
        RepositoryCollection targetCollection = repositoryCollectionService
                .findEnclosingCollectionChecked(targetPartition.getId());
        CollectionPair pair = integration.getPair(event.getCollectionId(), targetCollection.getId());
        return new AnalyticsContext(logicalArtifact, artifact.map(CollectionArtifact::getSourceArtifact), event,
                integration, targetCollection, targetPartition, pair);
    }

    /**
     * Builds the context with the collection artifact attached, so the stored copy is refreshed
     * and persons are tracked after the entry is created.
     */
    void processExistingArtifactEvent(final ArtifactEvent event, Integration integration,
            CollectionPartition targetPartition,
            LogicalArtifact logicalArtifact, Optional<CollectionArtifact> artifact) {
        AnalyticsContext context = createAnalyticsContext(event, integration, targetPartition, logicalArtifact,
                artifact);
        ArtifactHandle handle = createTargetArtifact(context);
        logger.info("Created artifact {} for integration {}", handle.getDisplayString(), integration.getId());
    }

    /**
     * With no stored copy the answer is false, so the first sighting of an artifact for an
     * integration is always reported.
     */
    private boolean isArtifactStateAlreadyReported(Integration integration, ArtifactHandle handle,
            LogicalArtifact logicalArtifact) {

        Optional<LogicalArtifact> storedLogicalArtifact = artifactStorageService.retrieveLogicalArtifact(integration,
                handle);

        if (storedLogicalArtifact.isPresent()) {
            // Delta of the current logical artifact against the stored one.
            final LogicalArtifactDelta delta = LogicalArtifactDelta.create(logicalArtifact,
                    storedLogicalArtifact.get());
            return !hasReportableChanges(delta);
        } else {
            return false;
        }
    }

    /**
     * A change counts only if it touches a field other than MODIFIED or alters the schema. For
     * example, a delta whose sole changed field is MODIFIED, with an empty schema delta, gives
     * false || false and returns false, so the event is skipped. One more changed field, such as a
     * title, makes it true.
     */
    private boolean hasReportableChanges(LogicalArtifactDelta delta) {
        // The MODIFIED field is resolved from the current artifact's schema, so the comparison
        // below is made against that schema's field object.
        Field<Date> modifiedField = delta.getArtifact().getSchema().getField(ArtifactFields.MODIFIED);

        boolean fieldsChanged = delta.getChangedFields().stream().filter(f -> !f.equals(modifiedField)).count() > 0;

        return fieldsChanged || !delta.getSchemaDelta().isEmpty();
    }

    /**
     * The mapping is applied before populate, so the analytics columns that populate sets
     * overwrite any mapped value of the same field. The creation delta is taken before
     * createArtifact and reused in the change record. The created artifact is re-read afterwards,
     * so tracking and observers see it as stored.
     */
    private ArtifactHandle createTargetArtifact(AnalyticsContext context) {
        ArtifactWorkingCopy targetArtifactWorkingCopy = collectionPartitionArtifactService
                .newArtifactWorkingCopy(context.getTargetPartition());

        EntityMappingContext mappingContext = createMappingContext(context, targetArtifactWorkingCopy);
        ArtifactAndModelMapping entityMapping = getMappingToTargetCollection(context.getTargetCollection());
        applyMapping(entityMapping, mappingContext);

        // On change paths this is the collection artifact's source artifact. On the remove path it
        // is the logical artifact.
        Entity sourceArtifact = (context.getArtifact().isPresent()) ? context.getArtifact().get() : context
                .getLogicalArtifact();
        populate(sourceArtifact, targetArtifactWorkingCopy, context);
        ArtifactDelta creationDelta = targetArtifactWorkingCopy.toDelta();
        ArtifactHandle handle = getArtifactService(context.getTargetPartition())
                .createArtifact(creationDelta);
        // The stored copy is replaced only once the entry exists, and before the flags are set,
        // since they are written to the stored copy's row.
        context.getArtifact().ifPresent(
                a -> artifactStorageService.store(context.getIntegration(), a, context.getLogicalArtifact()));
        // Reads the event column that populate already wrote to the working copy, so it must run
        // after populate.
        setOrUnsetNoLongerInIntegrationFlag(context, targetArtifactWorkingCopy);
        // Re-reads the created entry with mapped, routed and standard fields; its source artifact
        // feeds the change record and the observer notification.
        Artifact createdArtifact = collectionPartitionArtifactService
                .retrieveArtifactIncludingMappedRoutedAndStandardFields(handle, context.getTargetPartition().getId(),
                        context.getIntegration())
                .getSourceArtifact();
        trackArtifactChange(context.getIntegration(), context.getEvent(), artifactChangeService.createCreationChange(
                context.getArtifact(), createdArtifact, ImmutableList.of(creationDelta)));
        // Persons are tracked only when a source artifact exists. The partition is resolved from
        // the event's partition id when one is present.
        context.getArtifact().ifPresent(
                a -> trackPersons(a, context.getIntegration(), context.getPair().getSourceCollectionId(), context
                        .getEvent().getCollectionPartitionId().map(collectionPartitionService::retrieve)));
        notifyArtifactObserverArtifactProcessedWithChanges(sourceArtifact, createdArtifact);
        return handle;
    }

    /**
     * A "filtered" or "removed" entry adds NOT_IN_INTEGRATION to the source artifact's stored
     * record, and a "changed" entry removes it. Any other value leaves the flag as it is. Nothing
     * happens unless the event has a handle and the target schema has an event column.
     */
    void setOrUnsetNoLongerInIntegrationFlag(AnalyticsContext context, MutableEntity targetArtifact) {
        Optional<ArtifactHandle> sourceHandle = context.getEvent().getArtifactHandle();
        Optional<Field<String>> eventField = getTypedFieldByIdCaseInsensitive(targetArtifact,
                AnalyticsFields.ARTIFACT_EVENT);
        if (sourceHandle.isPresent() && eventField.isPresent()) {
            String eventType = targetArtifact.getAttribute(eventField.get());
            if (EVENT_TYPE_STRING_FILTERED.equals(eventType) || EVENT_TYPE_STRING_REMOVED.equals(eventType)) {
                artifactStorageService.addProcessFlags(context.getIntegration(), sourceHandle.get(),
                        ProcessFlag.NOT_IN_INTEGRATION);
            }
            if (EVENT_TYPE_STRING_CHANGED.equals(eventType)) {
                artifactStorageService.removeProcessFlags(context.getIntegration(), sourceHandle.get(),
                        ProcessFlag.NOT_IN_INTEGRATION);
            }
        }
    }

    /**
     * The source side wraps the logical artifact with the model service, and the target side wraps
     * the working copy with the target partition's artifact service. No partition is given. The
     * flow type is CREATE and the default field flow comes from the pair.
     */
    private EntityMappingContext createMappingContext(AnalyticsContext context,
            ArtifactWorkingCopy targetArtifactWorkingCopy) {
        ArtifactService artifactService = getArtifactService(context.getTargetPartition());

        EntityContext sourceContext = EntityContexts.create(context.getLogicalArtifact(), artifactModelService);
        MappingSource source = MappingSources.createFromContext(sourceContext);

        MutableEntityContext targetContext = EntityContexts.create(targetArtifactWorkingCopy, artifactService);

        return EntityMappingContext.create(source, targetContext, Optional.<CollectionPartition> empty(), ENTITY_FLOW_TYPE,
                getDefaultFieldFlow(context.getPair()));
    }

    private void applyMapping(ArtifactAndModelMapping mapping, EntityMappingContext mappingContext) {
        // Sub-entities are stripped, so only artifact-level mappings are applied to the single
        // target artifact.
        ArtifactAndModelMapping effectiveMapping = mapping.withoutSubEntities();
        entityMappingService.applyMapping(effectiveMapping, effectiveMapping.getArtifactMappings(), mappingContext);
    }

    private ArtifactAndModelMapping getMappingToTargetCollection(RepositoryCollection targetCollection) {
        // Only the first mapping id is used. An empty list throws IndexOutOfBoundsException.
        String mappingId = targetCollection.getMappingFromModelIds().get(0);
        return artifactEntityMappingModelService.retrieve(mappingId);
    }

    ArtifactService getArtifactService(CollectionPartition collectionPartition) {
        // A partition without a repository handle fails here with NullPointerException.
        ArtifactRepositoryHandle repositoryHandle = checkNotNull(collectionPartition.getRepositoryHandle());
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(repositoryHandle);
        return artifactService;
    }

    /**
     * Artifact columns are filled first, then repository columns. Both write into the same working
     * copy before it is turned into a delta.
     */
    void populate(Entity sourceArtifact, MutableEntity targetArtifact, AnalyticsContext context) {
        populateArtifact(sourceArtifact, targetArtifact, context);
        populateRepository(targetArtifact, context.getEvent().getArtifactHandle(), context);
    }

    /**
     * With no handle, the repository columns stay unset. When a handle exists, the id and URL
     * columns are required, and a target schema lacking either one raises
     * MissingRequiredColumnException.
     */
    private void populateRepository(MutableEntity targetArtifact,
            Optional<ArtifactHandle> artifactHandle, AnalyticsContext context) {
        if (!artifactHandle.isPresent()) {
            return;
        }
        ArtifactRepositoryHandle repositoryHandle = artifactHandle.get().getRepositoryHandle();
        ArtifactRepository repository = artifactRepositoryRegistry.retrieve(repositoryHandle);
        Field<String> repositoryIdField = getRequiredTypedFieldByIdCaseInsensitive(targetArtifact,
                AnalyticsFields.RESPOSITORY_ID, context);
        // The repository handle id is written as a String, matching the type castField enforces
        // for this column.
        targetArtifact.setAttribute(repositoryIdField, repositoryHandle.getId());
        Field<String> repositoryUrlField = getRequiredTypedFieldByIdCaseInsensitive(targetArtifact,
                AnalyticsFields.RESPOSITORY_URL, context);
        targetArtifact.setAttribute(repositoryUrlField, getRepositoryLocation(repository));
    }

    /**
     * Returns the repository's LOCATION as a string when its schema defines that field, and null
     * otherwise. The result is written into the URL column either way.
     */
    @Nullable
    String getRepositoryLocation(ArtifactRepository repository) {
        if (repository.getSchema().hasField(RepositoryFields.LOCATION)) {
            return repository.getAttributeChecked(RepositoryFields.LOCATION).toString();
        } else {
            return null;
        }
    }

    /**
     * The artifact id column is required only when the event carries a handle. The event and
     * location columns are optional and skipped when absent.
     */
    private void populateArtifact(Entity sourceArtifact, MutableEntity targetArtifact, AnalyticsContext context) {
        Optional<ArtifactHandle> artifactHandle = context.getEvent().getArtifactHandle();

        if (artifactHandle.isPresent()) {
            Field<String> artifactIdField = getRequiredTypedFieldByIdCaseInsensitive(targetArtifact,
                    AnalyticsFields.ARTIFACT_ID, context);

            targetArtifact.setAttribute(artifactIdField,
                    serializeArtifactHandle(artifactHandle.get()));
        }
        populateArtifactEvent(targetArtifact, context);
        populateArtifactLocation(targetArtifact, sourceArtifact);
    }

    /**
     * Without an event column no type is written, which also means
     * setOrUnsetNoLongerInIntegrationFlag leaves the flag untouched.
     */
    private void populateArtifactEvent(MutableEntity targetArtifact, AnalyticsContext context) {
        Optional<Field<String>> eventField = getTypedFieldByIdCaseInsensitive(targetArtifact,
                AnalyticsFields.ARTIFACT_EVENT);
        if (!eventField.isPresent()) {
            return;
        }

        targetArtifact.setAttribute(eventField.get(), getEventType(context));
    }

    /**
     * A remove event is labelled "removed" before any filter check runs. For the other events the
     * filter decides between "filtered" and "changed", and a filtered event is also recorded
     * through logArtifactEventFiltered.
     */
    private String getEventType(AnalyticsContext context) {
        if (context.getEvent() instanceof ArtifactRemoveEvent) {
            return EVENT_TYPE_STRING_REMOVED;
        }

        if (!isArtifactIncludedByFilter(context)) {
            logger.trace("Filtered event {} from integration", context.getEvent());
            logArtifactEventFiltered(context.getEvent(), context.getIntegration());

            return EVENT_TYPE_STRING_FILTERED;
        } else {
            return EVENT_TYPE_STRING_CHANGED;
        }
    }

    /**
     * The filter context is built from the integration, the event, the collection enclosing the
     * target partition, the optional source artifact and the CREATE flow type, and is checked
     * against the logical artifact.
     */
    boolean isArtifactIncludedByFilter(AnalyticsContext context) {
        RepositoryCollection enclosingCollection = repositoryCollectionService
                .findEnclosingCollectionChecked(context.getTargetPartition().getId());

        return isArtifactIncludedByFilter(context.getLogicalArtifact(),
                createArtifactFilterContext(context.getIntegration(), context.getEvent(), enclosingCollection.getId(),
                        context.getArtifact(), ENTITY_FLOW_TYPE));
    }

    /**
     * The artifact URL column is optional. When present, it receives the source artifact's
     * location or null.
     */
    private void populateArtifactLocation(MutableEntity targetArtifact, Entity sourceArtifact) {
        Optional<Field<String>> artifactUrlField = getTypedFieldByIdCaseInsensitive(targetArtifact,
                AnalyticsFields.ARTIFACT_URL);
        if (!artifactUrlField.isPresent()) {
            return;
        }

        targetArtifact.setAttribute(artifactUrlField.get(), getArtifactLocation(sourceArtifact));
    }

    /**
     * The handle is wrapped in a CacheKey and serialized. The resulting string is what the
     * artifact id column holds.
     */
    String serializeArtifactHandle(ArtifactHandle artifactHandle) {
        CacheKey cacheKey = CacheKey.create(artifactHandle);
        return cacheKeySerializer.serialize(cacheKey);
    }

    /**
     * Returns null when the schema lacks the location field or when the value is null.
     */
    @Nullable
    String getArtifactLocation(Entity artifact) {
        if (artifact.getSchema().hasField(StandardFields.LOCATION)) {
            URI location = artifact.getAttribute(ArtifactFields.LOCATION);
            if (location != null) {
                return location.toString();
            }
        }
        return null;
    }

    <T> Optional<Field<T>> getTypedFieldByStandardField(Entity artifact, Class<T> fieldType,
            StandardField standardField) {
        // Looks the field up by standard field. A null result gives empty, and any other field
        // goes through castField, which throws IllegalStateException on a type mismatch.
        Field<?> untypedField = artifact.getSchema().getField(standardField);
        if (untypedField == null) {
            return Optional.empty();
        }
        return Optional.of(castField(untypedField, fieldType));
    }

    /**
     * Like the lookup below, but a missing column throws MissingRequiredColumnException. The
     * exception names the wanted identity and the target collection, with "" used when the
     * collection has no name.
     */
    private <T> Field<T> getRequiredTypedFieldByIdCaseInsensitive(Entity artifact, Field<T> fieldWithDesiredIdentity,
            AnalyticsContext context) {
        Optional<Field<T>> typedField = getTypedFieldByIdCaseInsensitive(artifact, fieldWithDesiredIdentity);
        if (!typedField.isPresent()) {
            throw new MissingRequiredColumnException(fieldWithDesiredIdentity.getIdentity(), Optional.ofNullable(
                    context.getTargetCollection().getName()).orElse(""));
        }
        return typedField.get();
    }

    /**
     * Scans the schema in order and takes the first field whose identity matches ignoring case, so
     * "Artifact_Id" matches "artifact_id". Among fields that differ only by case, the earliest one
     * wins. The match is then cast to the wanted field's type.
     */
    private <T> Optional<Field<T>> getTypedFieldByIdCaseInsensitive(Entity artifact, Field<T> fieldWithDesiredIdentity) {
        for (Field<?> f : artifact.getSchema().getFields()) {
            if (f.getIdentity().equalsIgnoreCase(fieldWithDesiredIdentity.getIdentity())) {
                return Optional.of(castField(f, fieldWithDesiredIdentity.getType()));
            }
        }
        return Optional.empty();
    }

    /**
     * The check compares Class objects for identity, so a field declared with a subtype or
     * supertype fails with IllegalStateException. The unchecked cast below relies on that check.
     */
    @SuppressWarnings("unchecked")
    <T> Field<T> castField(Field<?> untypedField, Class<T> expectedFieldType) {
        checkState(untypedField.getType() == expectedFieldType,
                "Expected field %s to have type %s but was %s",
                untypedField.logIdentity(), expectedFieldType.getName(), untypedField.getType().getName());
        return (Field<T>) untypedField;
    }
}
