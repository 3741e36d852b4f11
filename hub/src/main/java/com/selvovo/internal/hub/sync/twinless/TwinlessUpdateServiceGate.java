/*
 * Decides whether a twinless update should run for one source artifact within an integration's
 * collection pair. The public check first requires a present update with at least one action and
 * one trigger, then the licensed feature, then the absence of the applied flag on the stored
 * artifact. Only after those does it retrieve the artifact, confirm it lies in the pair's source
 * collection, and derive an ArtifactState from route and filter evaluation. The configured trigger
 * flags are then matched against that state, and trace messages record each reason an update is
 * skipped or performed.
 */
package com.selvovo.internal.hub.sync.twinless;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.ProcessFlag;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.collection.artifacts.NoMatchingPartitionException;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.formatter.ValueFormatterService;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.TwinlessUpdate;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.repository.exception.InvalidArtifactEventException;
import com.selvovo.internal.hub.sync.services.SynchronizationArtifactRetriever;
import com.selvovo.services.artifact.event.ArtifactEventTraceService;
import com.selvovo.services.integration.ArtifactFilterContext;
import com.selvovo.services.integration.EntityFlowType;
import com.selvovo.services.integration.NoMatchingConditionalRouteException;
import com.selvovo.services.integration.RouteTargetService;
import com.selvovo.services.license.HubFeatures;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class TwinlessUpdateServiceGate {

    private final SynchronizationArtifactRetriever synchronizationArtifactRetriever;
    private final LicensedFeatureService licensedFeatureService;
    private final LogicalArtifactProvider logicalArtifactProvider;
    private final RouteTargetService routeTargetService;
    private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;
    private final RepositoryCollectionService repositoryCollectionService;
    private final ArtifactStorageService artifactStorageService;
    private final ArtifactEventTraceService traceService;
    private final ValueFormatterService formatterService;

    /**
     * Immutable result of evaluating a source artifact; the two constructors keep artifactNotFound
     * exclusive of the other two flags.
     */
    @SuppressWarnings("PMD.BooleanGetMethodName")
    static class ArtifactState {

        private final boolean artifactNotFound;
        private final boolean outOfRouting;
        private final boolean outOfFilter;

        /**
         * A missing artifact carries false for both routing and filter, so only the out-of-routing
         * trigger can act on it.
         */
        public static ArtifactState artifactNotFound() {
            return new ArtifactState(true, false, false);
        }

        /**
         * Used only for artifacts that were retrieved, so artifactNotFound is always false here.
         */
        public ArtifactState(boolean outOfRouting, boolean outOfFilter) {
            this(false, outOfRouting, outOfFilter);
        }

        private ArtifactState(boolean artifactNotFound, boolean outOfRouting, boolean outOfFilter) {
            this.artifactNotFound = artifactNotFound;
            this.outOfRouting = outOfRouting;
            this.outOfFilter = outOfFilter;
        }

        public boolean isArtifactNotFound() {
            return artifactNotFound;
        }

        public boolean isOutOfRouting() {
            return outOfRouting;
        }

        public boolean isOutOfFilter() {
            return outOfFilter;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(getClass()) //
                    .add("artifactNotFound", artifactNotFound) //
                    .add("outOfRouting", outOfRouting) //
                    .add("outOfFilter", outOfFilter) //
                    .toString();
        }
    }

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Inject
    TwinlessUpdateServiceGate(SynchronizationArtifactRetriever synchronizationArtifactRetriever,
            LicensedFeatureService licensedFeatureService, LogicalArtifactProvider logicalArtifactProvider,
            RouteTargetService routeTargetService,
            RepositoryCollectionArtifactService repositoryCollectionArtifactService,
            RepositoryCollectionService repositoryCollectionService, ArtifactStorageService artifactStorageService,
            ArtifactEventTraceService traceService, ValueFormatterService formatterService) {
        this.synchronizationArtifactRetriever = synchronizationArtifactRetriever;
        this.licensedFeatureService = licensedFeatureService;
        this.logicalArtifactProvider = logicalArtifactProvider;
        this.routeTargetService = routeTargetService;
        this.repositoryCollectionArtifactService = repositoryCollectionArtifactService;
        this.repositoryCollectionService = repositoryCollectionService;
        this.artifactStorageService = artifactStorageService;
        this.traceService = traceService;
        this.formatterService = formatterService;
    }

    /**
     * Steps run in a fixed order: configuration, license, process flag, then criteria. Any failing
     * step returns false before the artifact is retrieved. The license trace is written only when
     * something is actually configured.
     */
    public boolean shouldPerformTwinlessUpdate(Integration integration, CollectionPair collectionPair,
            ArtifactEvent event, ArtifactHandle sourceHandle) {

        if (hasUpdatesToPerform(integration, collectionPair.getTwinlessUpdate())) {
            if (!licensedFeatureService.isLicensed(HubFeatures.FINAL_UPDATE)) {
                traceService.logTraceProcessing(
                        "Twinless Artifact Update actions are configured; however, the feature is not licensed and no update will be performed.");
                return false;
            }

            if (isTwinlessUpdateUnapplied(integration, sourceHandle)) {
                return isAnyTwinlessUpdateCriterionMet(integration, collectionPair, event, sourceHandle);
            }
        }

        return false;
    }

    /**
     * An absent TwinlessUpdate yields false without any trace message.
     */
    private boolean hasUpdatesToPerform(Integration integration, Optional<TwinlessUpdate> twinlessUpdate) {
        return twinlessUpdate //
                .map(action -> hasTwinlessUpdateConfigured(integration, action)) //
                .orElse(false);
    }

    private boolean hasTwinlessUpdateConfigured(Integration integration, TwinlessUpdate twinlessUpdate) {
        // Work exists if there is at least one constant mapping or a comment. For example, no
        // mappings and an empty comment gives false even when triggers are set.
        if (twinlessUpdate.getConstantMappings().isEmpty() && !twinlessUpdate.getComment().isPresent()) {
            traceService.logTraceProcessing(
                    "Twinless Artifact Update is configured for %s, but there is no update to perform",
                    integration.getName());
            return false;
        } else if (!twinlessUpdate.shouldTriggerWhenOutOfFilter() && !twinlessUpdate.shouldTriggerWhenOutOfRouting()) {
            traceService.logTraceProcessing(
                    "Twinless Artifact Update is configured for %s, but there are no trigger conditions",
                    integration.getName());
            return false;
        }

        return true;
    }

    /**
     * Reads the stored process flags for the source handle. Once TWINLESS_UPDATE_APPLIED is
     * present, the gate returns false for that artifact.
     */
    private boolean isTwinlessUpdateUnapplied(Integration integration, ArtifactHandle sourceHandle) {
        return !artifactStorageService.retrieveProcessFlags(integration, sourceHandle)
                .contains(ProcessFlag.TWINLESS_UPDATE_APPLIED);
    }

    private boolean isAnyTwinlessUpdateCriterionMet(Integration integration, CollectionPair collectionPair,
            ArtifactEvent event, ArtifactHandle sourceHandle) {

        // get() relies on this method being reached only after hasUpdatesToPerform returned true,
        // which needs a present TwinlessUpdate.
        TwinlessUpdate twinlessUpdate = collectionPair.getTwinlessUpdate().get();
        RepositoryCollection collection = repositoryCollectionService
                .retrieve(collectionPair.getSourceCollectionId());
        Optional<CollectionArtifact> foundArtifact = findArtifactWithinCollectionPartitions(integration, collection,
                event, sourceHandle);
        ArtifactState state = computeArtifactState(integration, collectionPair, event, foundArtifact);
        // A missing artifact counts as out of routing. Example: out-of-routing trigger on and
        // artifact not found gives true. Only the out-of-filter trigger on and artifact not found
        // gives false, because the not-found state has outOfFilter false.
        boolean isAnyTwinlessUpdateCriterionMet = (twinlessUpdate.shouldTriggerWhenOutOfRouting()
                && (state.isOutOfRouting() || state.isArtifactNotFound()))
                || (twinlessUpdate.shouldTriggerWhenOutOfFilter() && state.isOutOfFilter());

        logArtifactState(state, twinlessUpdate, isAnyTwinlessUpdateCriterionMet,
                getDisplayString(sourceHandle, foundArtifact.map(CollectionArtifact::getSourceArtifact)));

        return isAnyTwinlessUpdateCriterionMet;
    }

    private ArtifactState computeArtifactState(Integration integration, CollectionPair collectionPair,
            ArtifactEvent event, Optional<CollectionArtifact> foundArtifact) {
        // An empty lookup maps to the not-found state. The orElse argument is built eagerly, but
        // it is only a small value object.
        return foundArtifact //
                .map(toArtifactStateForFoundArtifact(integration, collectionPair, event)) //
                .orElse(ArtifactState.artifactNotFound());
    }

    private Function<CollectionArtifact, ArtifactState> toArtifactStateForFoundArtifact(Integration integration,
            CollectionPair collectionPair, ArtifactEvent event) {
        return artifact -> {
            // The logical artifact is computed once and shared by both the routing check and the
            // filter check.
            LogicalArtifact logicalArtifact = logicalArtifactProvider
                    .computeLogicalArtifactFromCollectionArtifact(artifact);
            boolean outOfRouting = isOutOfRouting(integration, collectionPair, artifact, logicalArtifact);
            boolean outOfFilter = isOutOfFilter(integration, collectionPair, event, logicalArtifact);
            return new ArtifactState(outOfRouting, outOfFilter);
        };
    }

    /**
     * Retrieval uses the event's collection and partition ids, while membership is checked against
     * the pair's source collection. Each failure path traces a reason and returns empty, which
     * callers treat as not found.
     */
    private Optional<CollectionArtifact> findArtifactWithinCollectionPartitions(Integration integration,
            RepositoryCollection collection, ArtifactEvent event, ArtifactHandle handle) {
        try {
            CollectionArtifact artifact = synchronizationArtifactRetriever.retrieveArtifact(handle,
                    event.getCollectionId(), event.getCollectionPartitionId(), integration);
            // A retrieved artifact outside the source collection is still reported as empty, not
            // as out of routing.
            if (repositoryCollectionArtifactService.inCollection(collection, artifact.getSourceArtifact())) {
                return Optional.of(artifact);
            }

            traceService.logTraceProcessing("The artifact is not within the collection. %s",
                    getArtifactAsString(artifact.getSourceArtifact()));
        } catch (ArtifactNotFoundException e) {
            // Since retrieval failed, the trace falls back to the last state held in artifact
            // storage.
            traceService.logTraceProcessing("The artifact could not be found. %s",
                    getStoredArtifactAsString(integration, handle));
        } catch (NoMatchingPartitionException | InvalidArtifactEventException e) {
            traceService.logTraceProcessing("The artifact is not within the collection. %s",
                    getStoredArtifactAsString(integration, handle));
        }

        return Optional.empty();
    }

    /**
     * Returns an empty string when storage holds no artifact for the handle, so the trace message
     * simply ends after its prefix.
     */
    private String getStoredArtifactAsString(Integration integration, ArtifactHandle handle) {
        return artifactStorageService.retrieveArtifact(integration, handle) //
                .map(StoredArtifact::getEntity) //
                .map(e -> getArtifactAsString(e)) //
                .orElse("");
    }

    private String getArtifactAsString(Entity artifactEntity) {
        // Each field becomes a tab-indented "identity=value" line. MessageFormat renders numeric
        // attributes with locale grouping, so 1234 may appear as 1,234.
        return "Last known artifact state:\n" + FieldIterable.from(artifactEntity).stream() //
                .map(field -> MessageFormat.format("\t{0}={1}\n", field.logIdentity(),
                        artifactEntity.getAttribute(field)))
                .collect(Collectors.joining());
    }

    /**
     * Prefers the formatted source artifact when it was found; otherwise uses the handle's own
     * display string.
     */
    private String getDisplayString(ArtifactHandle sourceHandle, Optional<Artifact> foundArtifact) {
        return foundArtifact //
                .map(formatterService::format) //
                .orElse(sourceHandle.getDisplayString());
    }

    private void logArtifactState(ArtifactState state, TwinlessUpdate twinlessUpdate,
            boolean isAnyTwinlessUpdateCriterionMet, String displayString) {

        // The three checks below only explain states whose trigger is disabled; they never change
        // the returned decision.
        if (state.isArtifactNotFound() && !twinlessUpdate.shouldTriggerWhenOutOfRouting()) {
            traceService.logTraceProcessing(
                    "%s fell out of artifact routing and can no longer be retrieved; however, twinless update has not been enabled for this case",
                    displayString);
        }

        if (state.isOutOfRouting() && !twinlessUpdate.shouldTriggerWhenOutOfRouting()) {
            traceService.logTraceProcessing(
                    "%s fell out of artifact routing; however, twinless update has not been enabled for this case",
                    displayString);
        }

        if (state.isOutOfFilter() && !twinlessUpdate.shouldTriggerWhenOutOfFilter()) {
            traceService.logTraceProcessing(
                    "%s no longer meets the artifact filtering criteria; however, twinless update has not been enabled for this case",
                    displayString);
        }

        // A positive decision is written both to the application log and to the artifact event
        // trace, with the configuration and state.
        if (isAnyTwinlessUpdateCriterionMet) {
            logger.info("Performing twinless update for {}.\n\tConfiguration: {}\n\tArtifact State: {}",
                    displayString, twinlessUpdate, state);
            traceService.logTraceProcessing(
                    "Found twinless artifact candidate %s. Performing twinless update.\nConfiguration: %s\nArtifact State: %s",
                    displayString, twinlessUpdate, state);
        }
    }

    private boolean isOutOfRouting(Integration integration, CollectionPair pair, CollectionArtifact artifact,
            LogicalArtifact logicalArtifact) {
        try {
            // An empty route target and either routing exception all mean the artifact no longer
            // has a route for this pair.
            Optional<RouteTarget> routeTarget = routeTargetService.getRouteTarget(pair, artifact.getSourceArtifact(),
                    integration, logicalArtifact);
            return !routeTarget.isPresent();
        } catch (NoMatchingConditionalRouteException | NoMatchingPartitionException ex) {
            return true;
        }
    }

    private boolean isOutOfFilter(Integration integration, CollectionPair collectionPair, ArtifactEvent event,
            LogicalArtifact logicalArtifact) {
        // The context describes an UPDATE flow from the event's collection and partition to the
        // pair's target collection.
        ArtifactFilterContext filterContext = new ArtifactFilterContext(integration, event.getCollectionId(),
                collectionPair.getTargetCollectionId(), EntityFlowType.UPDATE, event.getCollectionPartitionId());

        boolean artifactMeetsFilter = true;
        // When filters do not apply, the artifact counts as meeting them. When they apply but no
        // predicate is present, it counts as failing and so is out of filter.
        if (filterContext.shouldFiltersBeApplied()) {
            artifactMeetsFilter = filterContext.getFilterPredicate().isPresent() //
                    && filterContext.getFilterPredicate().get().test(logicalArtifact);
        }

        return !artifactMeetsFilter;
    }
}
