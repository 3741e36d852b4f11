/*
 * Decides, for one synchronization step, whether the route containment of the source side, the
 * target side, or both is affected by the planned changes. Each side is checked against its own
 * collection pair. The source artifact uses the context's source-to-target pair, and the initial
 * target artifact uses the reverse pair, found by swapping the collection ids. When both sides are
 * affected, the source-to-target pair's conflict resolution picks at most one side. Without a
 * policy, a conflict exception listing each side's changed containment fields is thrown.
 */
package com.selvovo.internal.hub.sync.services;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.hub.integration.ConflictResolutionStrategy.USE_SOURCE_COLLECTION_VALUE;
import static com.selvovo.hub.integration.ConflictResolutionStrategy.USE_TARGET_COLLECTION_VALUE;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.ConflictResolution;
import com.selvovo.hub.integration.ConflictResolutionStrategy;
import com.selvovo.hub.integration.Integration;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RouteContainmentComputer {
    private final SynchronizationRouteContainmentService containmentService;

    /**
     * Result pair of flags; both false means neither side's containment is affected.
     */
    public static class RouteContainment {
        private final boolean affectsSource;
        private final boolean affectsTarget;

        public RouteContainment(boolean affectsSource, boolean affectsTarget) {
            this.affectsSource = affectsSource;
            this.affectsTarget = affectsTarget;
        }

        public boolean affectsSource() {
            return affectsSource;
        }

        public boolean affectsTarget() {
            return affectsTarget;
        }
    }

    @Inject
    public RouteContainmentComputer(SynchronizationRouteContainmentService containmentService) {
        this.containmentService = checkNotNull(containmentService);
    }

    public RouteContainment getRouteContainment(Artifact initialTargetArtifact, SynchronizationContext context,
            SynchronizationPlan synchronizationPlan) {
        ArtifactSynchronizationPlan sourceArtifactPlan = synchronizationPlan.getSourcePlan();
        ArtifactSynchronizationPlan targetArtifactPlan = synchronizationPlan.getTargetPlan();

        Integration integration = context.getIntegration();
        CollectionPair sourceToTargetPair = context.getPair();
        CollectionPair targetToSourcePair = integration.getPair(context.getTargetCollection().getId(),
                context.getSourceCollection().getId());

        // Both checks share the context's logical artifact but use each side's own change fields
        // and pair direction.
        boolean routeContainmentOfSourceAffected = containmentService.isRouteContainmentAffected(
                sourceToTargetPair, context.getArtifact().getSourceArtifact(), sourceArtifactPlan.getArtifactChangeFields(),
                context.getLogicalArtifact());

        boolean routeContainmentOfTargetAffected = containmentService.isRouteContainmentAffected(
                targetToSourcePair, initialTargetArtifact, targetArtifactPlan.getArtifactChangeFields(), context.getLogicalArtifact());

        // When both sides are affected and there is no policy (absent or NONE), the conflict
        // cannot be settled, so the change fields of both plans are reported in the exception.
        if (routeContainmentOfSourceAffected && routeContainmentOfTargetAffected
                && !hasConflictResolutionPolicySet(sourceToTargetPair)) {
            throw createRouteContainmentConflictException(sourceArtifactPlan.getArtifactChangeFields(),
                    targetArtifactPlan.getArtifactChangeFields(), initialTargetArtifact, sourceToTargetPair,
                    targetToSourcePair, context);
        }

        // With a policy, only the winning side stays affected: USE_SOURCE_COLLECTION_VALUE gives
        // (true, false), USE_TARGET_COLLECTION_VALUE gives (false, true), and any other non-NONE
        // strategy clears both. When only one side is affected, the flags are returned unchanged
        // whatever the policy.
        if (routeContainmentOfSourceAffected && routeContainmentOfTargetAffected
                && hasConflictResolutionPolicySet(sourceToTargetPair)) {
            routeContainmentOfSourceAffected = sourceToTargetPair.getConflictResolution()
                    .map(ConflictResolution::getDefaultStrategy)
                    .filter(USE_SOURCE_COLLECTION_VALUE::equals)
                    .isPresent();

            routeContainmentOfTargetAffected = sourceToTargetPair.getConflictResolution()
                    .map(ConflictResolution::getDefaultStrategy)
                    .filter(USE_TARGET_COLLECTION_VALUE::equals)
                    .isPresent();
        }

        return new RouteContainment(routeContainmentOfSourceAffected, routeContainmentOfTargetAffected);
    }

    private RouteContainmentConflictException createRouteContainmentConflictException(
            ArtifactChangeFields sourceArtifactChange, ArtifactChangeFields targetArtifactChange,
            Artifact targetArtifact, CollectionPair sourceToTargetPair, CollectionPair targetToSourcePair,
            SynchronizationContext context) {

        // Each side's changed containment fields are computed with that side's own change fields,
        // artifact and pair, matching the checks in getRouteContainment.
        Set<Field<?>> sourceFields = containmentService.getChangedContainmentFields(sourceArtifactChange,
                context.getArtifact().getSourceArtifact(), sourceToTargetPair, context.getLogicalArtifact());

        Set<Field<?>> targetFields = containmentService.getChangedContainmentFields(targetArtifactChange,
                targetArtifact, targetToSourcePair, context.getLogicalArtifact());

        return new RouteContainmentConflictException(sourceFields, targetFields);
    }

    /**
     * Only the source-to-target pair's resolution is consulted; the reverse pair's policy has no
     * effect here.
     */
    private boolean hasConflictResolutionPolicySet(CollectionPair sourceToTargetPair) {
        return sourceToTargetPair.getConflictResolution().isPresent()
                && !ConflictResolutionStrategy.NONE.equals(sourceToTargetPair.getConflictResolution().get()
                        .getDefaultStrategy());
    }

}
