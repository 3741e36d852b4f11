/*
 * Creates an artifact in the collection partition named by a route target and fills it from a
 * logical artifact, in up to two writes. It first checks that the partition's connector supports
 * creation. It then builds a working copy from the partition's schema, applies containment
 * attributes and only those mappings whose targets all resolve in that schema, and creates the
 * artifact. Once a handle exists, the artifact is locked for the event and logged. A second pass
 * runs only when some mappings or containment attributes could not be applied before creation; it
 * retrieves the new artifact, applies them and sends one update. The result carries the handle and
 * the creation delta, plus the update delta when that pass ran.
 */
package com.selvovo.internal.services.collection;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactValidationException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.executor.HubExecutorContextService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.MutableEntityContext;
import com.selvovo.services.artifact.event.ArtifactEventTraceService;
import com.selvovo.services.artifact.event.ArtifactLockService;
import com.selvovo.services.collection.ArtifactCreationResult;
import com.selvovo.services.collection.ArtifactCreationService;
import com.selvovo.services.exceptions.ArtifactCreationException;
import com.selvovo.services.exceptions.IncompleteArtifactCreationException;
import com.selvovo.services.executor.RetryableContextService;
import com.selvovo.services.integration.ContainmentApplicationResult;
import com.selvovo.services.integration.EntityFieldFlow;
import com.selvovo.services.integration.EntityFlowType;
import com.selvovo.services.integration.RouteContainmentService;
import com.selvovo.services.mapping.EntityMappingContext;
import com.selvovo.services.mapping.EntityMappingService;
import com.selvovo.services.mapping.MappingSource;
import com.selvovo.services.mapping.MappingSources;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Spring picks this up as a component; all collaborators come in through the constructor and are
 * held as final fields, so the class keeps no other state between calls.
 */
@Component
public class DefaultArtifactCreationService implements ArtifactCreationService {

    private final ArtifactModelService artifactModelService;
    private final ArtifactServiceLocator artifactServiceLocator;
    private final EntityMappingService entityMappingService;
    private final HubContextService contextService;
    private final RetryableContextService retryableContextService;
    private final RepositoryCollectionService repositoryCollectionService;
    private final CollectionPartitionService collectionPartitionService;
    private final RouteContainmentService routeContainmentService;
    private final ArtifactEventTraceService traceService;
    /**
     * Consulted only by applyMapping to decide whether a ValidationException earns a single retry
     * of the mapping.
     */
    private final CacheInvalidationStrategy cacheInvalidationStrategy;
    private final LabelProvider labelProvider;
    /**
     * Used after creation to add the new artifact to the participant context of the current
     * execution.
     */
    private final HubExecutorContextService executorContextService;
    private final CollectionPartitionArtifactService collectionPartitionArtifactService;
    /**
     * Locks each created artifact against the event that triggered it, before anything else
     * touches the new artifact.
     */
    private final ArtifactLockService artifactLockService;

    @Inject
    public DefaultArtifactCreationService(ArtifactModelService artifactModelService,
            ArtifactServiceLocator artifactServiceLocator,
            @ProcessingScope EntityMappingService entityMappingService, HubContextService contextService,
            RetryableContextService retryableContextService, HubExecutorContextService executorContextService,
            RepositoryCollectionService repositoryCollectionService,
            CollectionPartitionService collectionPartitionService, RouteContainmentService routeContainmentService,
            ArtifactEventTraceService traceService, CacheInvalidationStrategy cacheInvalidationStrategy,
            LabelProvider labelProvider, CollectionPartitionArtifactService collectionPartitionArtifactService,
            ArtifactLockService artifactLockService) {
        this.artifactModelService = checkNotNull(artifactModelService);
        this.artifactServiceLocator = checkNotNull(artifactServiceLocator);
        this.entityMappingService = checkNotNull(entityMappingService);
        this.contextService = checkNotNull(contextService);
        this.retryableContextService = checkNotNull(retryableContextService);
        this.executorContextService = checkNotNull(executorContextService);
        this.repositoryCollectionService = checkNotNull(repositoryCollectionService);
        this.collectionPartitionService = checkNotNull(collectionPartitionService);
        this.routeContainmentService = checkNotNull(routeContainmentService);
        this.traceService = checkNotNull(traceService);
        this.cacheInvalidationStrategy = checkNotNull(cacheInvalidationStrategy);
        this.labelProvider = checkNotNull(labelProvider);
        this.collectionPartitionArtifactService = checkNotNull(collectionPartitionArtifactService);
        this.artifactLockService = checkNotNull(artifactLockService);
    }

    /**
     * @throws com.selvovo.services.exceptions.ArtifactCreationException
     * @throws com.selvovo.services.exceptions.IncompleteArtifactCreationException
     * @throws UnsupportedArtifactCreationException if artifact creation operation is unsupported by the repository
     *             connector
     */
    @Override
    public ArtifactCreationResult createArtifact(RouteTarget routeTarget, LogicalArtifact logicalArtifact,
            List<LogicalArtifactDelta> unnappliedDeltas, ArtifactAndModelMapping entityMapping,
            EntityFieldFlow fieldFlow, Integration integration, ArtifactEvent event) throws ArtifactValidationException,
            ArtifactCreationException, UnsupportedArtifactCreationException {
        // Only these five arguments are checked; unnappliedDeltas and event are passed on as given
        // to the mapping context and the lock service.
        checkNotNull(routeTarget, "Must provide routeTarget");
        checkNotNull(logicalArtifact, "Must provide logicalArtifact");
        checkNotNull(entityMapping, "Must provide entityMapping");
        checkNotNull(fieldFlow, "Must provide fieldFlow");
        checkNotNull(integration, "Must provide integration");

        // The partition is resolved from the route target's id before anything else, because the
        // capability check, the artifact service and the working copy all depend on it.
        CollectionPartition collectionPartition = collectionPartitionService.retrieve(routeTarget
                .getCollectionPartitionId());
        // Running this check first means an unsupported connector fails before any working copy is
        // built or mapping is applied.
        checkConnectorSupportsCreation(collectionPartition);
        ArtifactService artifactService = getArtifactService(collectionPartition);

        // Create a working copy from the schema
        ArtifactWorkingCopy targetArtifactWorkingCopy = collectionPartitionArtifactService
                .newArtifactWorkingCopy(collectionPartition);

        // Apply containment
        ContainmentApplicationResult creationContainmentResult = routeContainmentService.applyContainmentAttributes(
                targetArtifactWorkingCopy, routeTarget);
        // Note: we ignore the potential causeField in the ContainmentApplicationResult, as we're doing
        // a creation flow; no changes will be needed for the routed artifact.
        // TODO: ideally identify which fields are used for the container, and which for the containee...
        // this would prevent us from losing routeTarget information during creation.

        // Apply mapping

        EntityMappingContext mappingContext = createMappingContext(logicalArtifact, unnappliedDeltas,
                targetArtifactWorkingCopy, artifactService, collectionPartition, fieldFlow);
        // Splits the mapping into two halves with the same predicate: this half keeps mappings
        // whose every target field resolves in the new working copy's schema; allMatch is true for
        // a mapping with no targets, so such a mapping lands here.
        ArtifactAndModelMapping creationMapping = entityMapping
                .createEffectiveMapping(appliesToTarget(targetArtifactWorkingCopy.getSchema()));
        // The negated predicate gives the deferred half. For example, a mapping targeting fields A
        // and B where only A resolves in the schema goes here and is applied after creation
        // against the retrieved artifact.
        ArtifactAndModelMapping artifactMapping = entityMapping.createEffectiveMapping(appliesToTarget(
                targetArtifactWorkingCopy.getSchema()).negate());

        // Only the creation half is applied before the artifact exists; the deferred half waits
        // for applyUpdateAfterCreation.
        applyMapping(creationMapping, mappingContext);

        // Now create an artifact for the modified working copy
        ArtifactDelta delta = targetArtifactWorkingCopy.toDelta();
        // This call sits outside the try below, so a failure to create surfaces as
        // ArtifactCreationException and is never reported as an incomplete creation.
        ArtifactHandle artifactHandle = createArtifact(artifactService, delta);
        // From here on the artifact exists in the target repository, so any RuntimeException from
        // locking, logging or the follow-up update must carry the handle.
        try {
            artifactLockService.lock(event, artifactHandle);
            traceService.logCreatedArtifact(artifactHandle, delta);

            return applyUpdateAfterCreationAndCreateResult(logicalArtifact, fieldFlow, integration,

            collectionPartition, artifactService, creationContainmentResult, artifactMapping, delta, artifactHandle);
        } catch (RuntimeException e) {
            // Wrapping with the handle lets the caller know which artifact was created even though
            // the later steps did not finish.
            throw new IncompleteArtifactCreationException(e, artifactHandle);
        }

    }

    /**
     * Collects the deltas in order: the creation delta first, then the update delta only if the
     * second pass runs.
     */
    private ArtifactCreationResult applyUpdateAfterCreationAndCreateResult(LogicalArtifact logicalArtifact,
            EntityFieldFlow fieldFlow, Integration integration, CollectionPartition collectionPartition,
            ArtifactService artifactService, ContainmentApplicationResult creationContainmentResult,
            ArtifactAndModelMapping artifactMapping, ArtifactDelta delta, ArtifactHandle artifactHandle) {
        // The builder is passed into applyUpdateAfterCreation, which appends to it; build() is
        // called only after that method returns.
        ImmutableList.Builder<ArtifactDelta> deltas = ImmutableList.builder();
        deltas.add(delta);

        applyUpdateAfterCreation(logicalArtifact, fieldFlow, integration, collectionPartition, artifactService,
                creationContainmentResult, artifactMapping, artifactHandle, deltas);

        return new DefaultArtifactCreationResult(artifactHandle, deltas.build());
    }

    /**
     * Apply any containment and other deferred mappings that depend on the artifact being created in the target
     * repository.
     * 
     * If an update is necessary, its delta is added to {@code deltas} so it can be returned in
     * {@link ArtifactCreationResult}.
     */
    private void applyUpdateAfterCreation(LogicalArtifact logicalArtifact, EntityFieldFlow fieldFlow,
            Integration integration, CollectionPartition collectionPartition, ArtifactService artifactService,
            ContainmentApplicationResult creationContainmentResult, ArtifactAndModelMapping artifactMapping,
            ArtifactHandle artifactHandle, ImmutableList.Builder<ArtifactDelta> deltas) {
        // The second pass is needed if the deferred half holds any mappings, or if containment
        // left attributes that the creation working copy could not take; otherwise the result
        // holds only the creation delta.
        if (artifactMapping.getArtifactMappings().hasMappings()
                || !creationContainmentResult.getMissingAttributes().isEmpty()) {
            ArtifactDelta delta = applyContainmentAndUpdateNonCreationFields(logicalArtifact, fieldFlow,
                    collectionPartition, artifactService, creationContainmentResult, artifactMapping, artifactHandle,
                    integration);
            deltas.add(delta);
        }
    }

    /**
     * @throws UnsupportedArtifactCreationException
     */
    private void checkConnectorSupportsCreation(CollectionPartition collectionPartition) {
        // The enclosing collection is looked up only to label the error message, but the lookup
        // runs even when creation is supported, so its checked failure can also surface here.
        RepositoryCollection collection = repositoryCollectionService.findEnclosingCollectionChecked(collectionPartition
                .getId());
        if (!collectionPartitionArtifactService.getArtifactServiceCapabilities(collectionPartition)
                .supportsCreateArtifact()) {
            throw new UnsupportedArtifactCreationException(MessageFormat.format(
                    "Cannot create artifact. Creation of artifacts in collection \"{0}\" is not supported.",
                    labelProvider.getLabel(collection)));
        }
    }

    /**
     * Every exception from the connector becomes an ArtifactCreationException; the retryable flag
     * starts true and is cleared only for exceptions classed as non-retryable.
     */
    private ArtifactHandle createArtifact(ArtifactService artifactService, ArtifactDelta delta)
            throws ArtifactCreationException {
        try {
            return artifactService.createArtifact(delta);
        } catch (Exception e) {
            boolean retryable = true;
            // Besides the flag on the thrown exception, the shared retryable context of the
            // current execution is also marked, so both agree that this creation should not be
            // retried.
            if (!isExceptionRetryableOnCreation(e)) {
                retryableContextService.setNotRetryable();
                retryable = false;
            }
            throw new ArtifactCreationException(e, retryable);
        }
    }

    /**
     * Returns an indication of whether the caught exception should be thrown as a retryable exception or not
     */
    private boolean isExceptionRetryableOnCreation(Exception e) {
        // && binds tighter than ||, so this reads: expired authentication, or a validation failure
        // with no artifact handle. A validation exception that does carry a handle, or any other
        // exception type, gives false and is treated as non-retryable.
        return e instanceof AuthenticationStateExpiredException
                || e instanceof ArtifactValidationException
                && ((ArtifactValidationException) e).getArtifactHandle() == null;
    }

    /**
     * Runs after creation: it re-reads the new artifact, applies the deferred containment and
     * mappings to a working copy of it, and writes them as one update.
     */
    private ArtifactDelta applyContainmentAndUpdateNonCreationFields(LogicalArtifact logicalArtifact,
            EntityFieldFlow fieldFlow, CollectionPartition collectionPartition, ArtifactService artifactService,
            ContainmentApplicationResult creationContainmentResult, ArtifactAndModelMapping artifactMapping,
            ArtifactHandle artifactHandle, Integration integration) {
        // Retrieve source updated artifact so we have an artifact-specific working copy
        Artifact artifact = collectionPartitionArtifactService
                .retrieveArtifactIncludingMappedRoutedAndStandardFields(artifactHandle, collectionPartition.getId(),
                        integration, new StandardField[0]).getSourceArtifact();
        // Add the newly created artifact to the participant context of the current execution
        executorContextService.expandParticipantContext(contextService.create(artifact));

        // The working copy comes from the retrieved artifact, so the delta built from it holds
        // only the changes made in this pass.
        ArtifactWorkingCopy targetArtifactWorkingCopy = artifact.createWorkingCopy();

        // Apply containment using the results of creation.
        ContainmentApplicationResult updateContainmentResult = routeContainmentService.applyContainmentAttributes(
                targetArtifactWorkingCopy, creationContainmentResult);
        // checkState throws IllegalStateException, a RuntimeException, so the caller turns a
        // missing containment field into IncompleteArtifactCreationException with the handle.
        checkState(
                updateContainmentResult.getMissingAttributes().isEmpty(),
                "Failed to route artifact to configured container; missing containment fields in target repository: %s",
                updateContainmentResult.getMissingAttributes());

        // Apply any deferred fields...
        EntityMappingContext mappingContext = createMappingContext(logicalArtifact, targetArtifactWorkingCopy,
                artifactService, collectionPartition, fieldFlow);

        // The context for this pass is built without unapplied deltas, so the deferred mappings
        // read the logical artifact as it stands; a ValidationException may get one retry inside
        // applyMapping.
        applyMapping(artifactMapping, mappingContext);

        // Now update our new artifact.
        ArtifactDelta delta = targetArtifactWorkingCopy.toDelta();
        // The update is sent before it is logged, so a failed update is never traced as applied.
        artifactService.updateArtifact(delta);
        traceService.logUpdatedArtifact(delta);
        return delta;
    }

    /**
     * Context for the post-creation pass; it differs from the overload below only in building the
     * source context without pending deltas, and both mark the flow as CREATE.
     */
    private EntityMappingContext createMappingContext(LogicalArtifact source, ArtifactWorkingCopy target,
            ArtifactService artifactService, CollectionPartition collectionPartition, EntityFieldFlow fieldFlow) {
        EntityContext sourceContext = EntityContexts.create(source, artifactModelService);
        MappingSource mappingSource = MappingSources.createFromContext(sourceContext);

        MutableEntityContext targetContext = EntityContexts.create(target, artifactService);
        return EntityMappingContext.create(mappingSource, targetContext, Optional.of(collectionPartition),
                EntityFlowType.CREATE, fieldFlow);
    }

    /**
     * Context for the creation pass; the source includes the unapplied logical deltas, so values
     * still pending on the logical artifact reach the new artifact.
     */
    private EntityMappingContext createMappingContext(LogicalArtifact source,
            List<LogicalArtifactDelta> unappliedDeltas, ArtifactWorkingCopy target,
            ArtifactService artifactService, CollectionPartition collectionPartition, EntityFieldFlow fieldFlow) {
        EntityContext sourceContext = EntityContexts.createWithUnappliedDeltas(source, unappliedDeltas,
                artifactModelService);
        MappingSource mappingSource = MappingSources.createFromContext(sourceContext);

        MutableEntityContext targetContext = EntityContexts.create(target, artifactService);
        return EntityMappingContext.create(mappingSource, targetContext, Optional.of(collectionPartition),
                EntityFlowType.CREATE, fieldFlow);
    }

    /**
     * A mapping matches when every one of its target field descriptors resolves within the given
     * schema; the same predicate and its negation produce the two disjoint halves used by
     * createArtifact.
     */
    private Predicate<Mapping> appliesToTarget(Schema schema) {
        return mappingModel -> {
            return mappingModel.getTargets().stream().allMatch(fd -> fd.resolveWithin(schema).isPresent());
        };
    }

    /**
     * Applies the mapping at most twice. On a ValidationException the cache strategy is asked to
     * invalidate; if it declines, the original exception is rethrown, and if it succeeds the
     * mapping runs once more.
     */
    protected void applyMapping(ArtifactAndModelMapping entityMapping, EntityMappingContext mappingContext) {
        try {
            entityMappingService.applyMapping(entityMapping, entityMapping.getArtifactMappings(), mappingContext);
        } catch (ValidationException e) {
            // This may be due assignee not being available yet, or some other issue due to cache staleness. We
            // don't
            // have a reliable way to tell the difference between staleness and an invalid choice. So just try again,
            // hoping that the cache has caught up.
            if (!cacheInvalidationStrategy.tryInvalidatingCache(entityMapping, mappingContext)) {
                throw e;
            }
            // A second ValidationException is not caught here and goes to the caller.
            entityMappingService.applyMapping(entityMapping, entityMapping.getArtifactMappings(), mappingContext);
        }
    }

    /**
     * A null repository handle fails fast with a NullPointerException before the locator is asked
     * for a service.
     */
    private ArtifactService getArtifactService(CollectionPartition collectionPartition) {
        ArtifactRepositoryHandle repositoryHandle = checkNotNull(collectionPartition.getRepositoryHandle());
        return artifactServiceLocator.getArtifactService(repositoryHandle);

    }
}
