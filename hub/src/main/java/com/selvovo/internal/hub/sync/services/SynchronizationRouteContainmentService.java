/*
 * Decides whether an artifact change touches containment and, when it does, writes routed
 * container and partition attributes into the target working copy. The fields that matter for
 * containment are the union of three sets. The first is changed source fields that are
 * route-source container fields or partition fields. The second is changed logical fields
 * referenced by route-target filter predicates, mapped back to artifact fields. The third is
 * changed fields reported as affecting default containment. Routing counts only when the
 * collection pair has routing whose artifacts are flowing. Applying containment picks a route
 * target for the source artifact and falls back to an enclosing container integration's default
 * route when none is found.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptors;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicateInspector;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.services.collection.CollectionPredicates;
import com.selvovo.services.integration.ContainmentApplicationResult;
import com.selvovo.services.integration.IntegrationRouteTargetService;
import com.selvovo.services.integration.RouteContainmentService;
import com.selvovo.services.integration.RouteTargetService;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SynchronizationRouteContainmentService {

	private final CollectionPartitionService collectionPartitionService;
	private final CollectionPredicates collectionPredicates;
	private final CollectionPartitionArtifactService partitionArtifactService;
	private final RouteTargetService routeTargetService;
	private final RouteContainmentService containmentService;
	private final ArtifactFilterPredicateInspector artifactFilterPredicateInspector;
	private final IntegrationRouteTargetService integrationRouteTargetService;
	private final IntegrationService integrationService;

	@Inject
	SynchronizationRouteContainmentService(CollectionPartitionService collectionPartitionService,
			CollectionPredicates collectionPredicates, CollectionPartitionArtifactService partitionArtifactService,
			RouteTargetService routeTargetService, RouteContainmentService containmentService,
			ArtifactFilterPredicateInspector artifactFilterPredicateInspector,
			IntegrationRouteTargetService integrationRouteTargetService, IntegrationService integrationService) {
		this.collectionPartitionService = collectionPartitionService;
		this.collectionPredicates = collectionPredicates;
		this.partitionArtifactService = partitionArtifactService;
		this.routeTargetService = routeTargetService;
		this.containmentService = containmentService;
		this.artifactFilterPredicateInspector = artifactFilterPredicateInspector;
		this.integrationRouteTargetService = integrationRouteTargetService;
		this.integrationService = integrationService;
	}

	public boolean isRouteContainmentAffected(final CollectionPair pair, final Artifact artifact,
			final ArtifactChangeFields fields, final LogicalArtifact logicalArtifact) {
		// Without a known previous state no change can be attributed to containment. Absent or
		// non-flowing routing also gives false, even when default containment fields changed.
		if (getEnabledRouting(pair).isPresent() && fields.isPreviousArtifactStateKnown()) {
			return !getChangedContainmentFields(fields, artifact, pair, logicalArtifact).isEmpty();
		}
		return false;
	}

	/**
	 * @return the set of fields that need to be processed because they affect containment. This includes all fields that are part of
	 *         a partition for containment or are affected by routing container rules that have occurred in this artifact change
	 *         set.
	 */
	@SuppressWarnings("unchecked")
	public Set<Field<?>> getChangedContainmentFields(final ArtifactChangeFields fields, final Artifact artifact,
			final CollectionPair pair, final LogicalArtifact logicalArtifact) {
		// The ImmutableSet builder drops duplicates, so a field found by more than one of the
		// three sources appears once.
		ImmutableSet.Builder<Field<?>> builder = ImmutableSet.builder();
		builder.addAll(getChangedRouteSourceFields(fields, pair, artifact));
		builder.addAll(getChangedRouteTargetFields(fields, pair, logicalArtifact));
		builder.addAll(getAffectedDefaultContainmentFields(fields, artifact));
		return builder.build();
	}

	public void applyRouteContainment(final CollectionPair pair, final Artifact sourceArtifact,
			final LogicalArtifact sourceLogicalArtifact, final ArtifactWorkingCopy targetWorkingCopy,
			final Integration integration, final String collectionPartitionId) {

		Optional<RouteTarget> routeTarget = routeTargetService.getRouteTarget(pair, sourceArtifact, integration,
				sourceLogicalArtifact);

		// The fallback applies only when no route target was found and the integration has at
		// least one parent container integration in its enclosing scenario.
		if (shouldGetEnclosingContainerIntegrationDefaultRoute(routeTarget, integration)) {
			routeTarget = integrationRouteTargetService.getEnclosingContainerIntegrationDefaultRouteTarget(integration,
					collectionPartitionId, sourceArtifact);
		}

		routeTarget.ifPresent(target -> {
			// Snapshots the working copy so partition membership and partition fields are judged
			// on its current values before any attribute is written.
			Artifact targetArtifact = targetWorkingCopy.toArtifact();
			String targetPartitionId = target.getCollectionPartitionId();
			CollectionPartition targetPartitionViaRoute = collectionPartitionService.retrieve(targetPartitionId);
			// If the artifact is in the route's partition, no partition fields need to be applied.
			if (partitionArtifactService.inPartition(targetPartitionViaRoute, targetArtifact)) {
				// Containment attributes are still written here; only the partition step is
				// skipped.
				applyContainmentAttributes(targetWorkingCopy, target);
			} else {
				// If any of the changed partition fields is read only then the containment
				// updates are not applied.
				List<CollectionPartition> currentTargetPartitions = partitionArtifactService.getPartition(integration,
						targetArtifact);
				Set<Field<?>> changedPartitionFields = getChangedPartitionFields(currentTargetPartitions,
						targetPartitionViaRoute, targetArtifact);
				// An empty set of changed partition fields passes this test, so containment is
				// applied and the partition step writes nothing.
				if (!changedPartitionFields.stream().anyMatch(Field::isReadOnly)) {
					applyContainmentAttributes(targetWorkingCopy, target);
					applyPartitionAttributes(targetWorkingCopy, targetPartitionViaRoute, changedPartitionFields);
				}
			}
		});
	}

	private boolean shouldGetEnclosingContainerIntegrationDefaultRoute(Optional<RouteTarget> routeTarget,
			Integration integration) {
		return !routeTarget.isPresent()
				&& !integrationService.findParentContainerIntegrationsInEnclosingScenario(integration).isEmpty();
	}

	/**
	 * Walks every partition the target currently belongs to and collects each partition field
	 * whose equivalent field in that partition does not match the route's partition, as judged by
	 * collectionPredicates. For example, if the target is in partition A with fields F1 and F2,
	 * and A matches the route partition on F1 but not on F2, only F2 is returned. A target in no
	 * partition yields an empty set, and the HashSet merges fields reported by several partitions.
	 */
	private Set<Field<?>> getChangedPartitionFields(List<CollectionPartition> currentTargetPartitions,
			CollectionPartition targetPartitionViaRoute, Artifact targetArtifact) {
		List<Field<?>> fieldsToCheck = partitionArtifactService.getPartitionFields(targetArtifact);
		Set<Field<?>> changedPartitionFields = new HashSet<>();
		for (CollectionPartition partition : currentTargetPartitions) {
			fieldsToCheck.stream()
					.filter(field -> !collectionPredicates.partitionAttributeMatchesEntityAttribute(targetPartitionViaRoute,
							partition, partitionArtifactService.getEquivalentField(partition, field)))
					.forEach(changedPartitionFields::add);
		}
		return changedPartitionFields;
	}

	private void applyPartitionAttributes(ArtifactWorkingCopy targetWorkingCopy, CollectionPartition targetPartition,
			Set<Field<?>> changedPartitionFields) {
		changedPartitionFields.forEach(field -> setAttribute(targetWorkingCopy, targetPartition, field));
	}

	/**
	 * Copies the route partition's value for the equivalent partition field into the artifact
	 * field. The shared type T keeps the field and value types aligned.
	 */
	private <T> void setAttribute(ArtifactWorkingCopy workingCopy, CollectionPartition partition,
			Field<T> artifactField) {
		Field<T> partitionField = partitionArtifactService.getEquivalentField(partition, artifactField);
		workingCopy.setAttribute(artifactField, partition.getAttribute(partitionField));
	}

	private void applyContainmentAttributes(ArtifactWorkingCopy workingCopy, RouteTarget routeTarget) {
		ContainmentApplicationResult updateContainmentResult = containmentService.applyContainmentAttributes(
				workingCopy, routeTarget);
		// Any containment attribute the target repository lacks fails the whole application with
		// an IllegalStateException that lists the missing attributes.
		Preconditions
				.checkState(
						updateContainmentResult.getMissingAttributes().isEmpty(),
						"Failed to route artifact to configured container; missing containment fields in target repository: %s",
						updateContainmentResult.getMissingAttributes());
	}

	private Set<Field<?>> getChangedRouteSourceFields(ArtifactChangeFields fields, CollectionPair pair,
			Artifact artifact) {
		// Source container descriptors are resolved against the artifact's schema. Intersecting
		// with the changed fields keeps only the changed container or partition fields.
		final Set<Field<?>> routedAndPartitionFields = Sets.union(
				getRoutedFields(pair, this::getSourceFields, artifact),
				ImmutableSet.copyOf(partitionArtifactService.getPartitionFields(artifact)));
		return Sets.intersection(fields.getChangedFields(), routedAndPartitionFields);
	}

	private Set<Field<?>> getChangedRouteTargetFields(ArtifactChangeFields fields, CollectionPair pair,
			LogicalArtifact logicalArtifact) {
		final Set<Field<?>> routedFields = getRoutedFields(pair, this::getTargetFields, logicalArtifact);
		// Target filter fields come from the logical artifact's schema, so they are matched
		// against changed logical fields. Each match becomes its first mapped artifact field, or
		// stays the logical field when nothing maps to it. For example, if logical field L
		// changed, is referenced by a target filter and maps to [A1, A2], A1 is returned.
		return Sets.intersection(fields.getChangedLogicalFields(), routedFields).stream()
				.map(logicalField -> (Field<?>) fields
						.getArtifactFieldsMappedToLogicalArtifactField(logicalField).stream().findFirst()
						.orElse((Field<?>) logicalField)).collect(Collectors.toSet());
	}

	/**
	 * @return the changed fields that affect the default containment of the artifact.
	 */
	private List<Field<?>> getAffectedDefaultContainmentFields(ArtifactChangeFields fields, Artifact artifact) {
		return integrationRouteTargetService.getAffectedDefaultContainmentFields(fields.getChangedFields(), artifact);
	}

	private Set<Field<?>> getRoutedFields(CollectionPair pair,
			Function<Route, List<FieldDescriptor<?>>> fieldGetter, Entity entity) {
		// Collects descriptors from every route of the enabled routing and resolves them against
		// the given entity's schema.
		return streamRoutes(pair)
				.flatMap(route -> FieldDescriptors.toFields(entity.getSchema(), fieldGetter.apply(route)).stream())
				.collect(Collectors.toSet());
	}

	private Stream<Route> streamRoutes(CollectionPair pair) {
		// Optional.stream yields zero or one routing, so absent or non-flowing routing produces no
		// routes.
		return getEnabledRouting(pair).stream().map(Routing::getRoutes).flatMap(Collection::stream);
	}

	private Optional<Routing> getEnabledRouting(CollectionPair pair) {
		// Every routing check in this class goes through this filter, so routing whose artifacts
		// are not flowing is treated as absent.
		return pair.getRouting().filter(Routing::areArtifactsFlowing);
	}

	private List<FieldDescriptor<?>> getSourceFields(Route route) {
		return route.getRouteSources().stream().flatMap(this::getContainerFields).collect(Collectors.toList());
	}

	private Stream<FieldDescriptor<?>> getContainerFields(RouteSource routeSource) {
		return routeSource.getContainerAttributes().stream().map(ContainerAttribute::getField);
	}

	private List<FieldDescriptor<?>> getTargetFields(Route route) {
		return route.getRouteTargets().stream().flatMap(this::getFilterFields).collect(Collectors.toList());
	}

	private Stream<FieldDescriptor<?>> getFilterFields(RouteTarget routeTarget) {
		// A route target without a filter predicate contributes no fields.
		return routeTarget.getArtifactFilterPredicate().stream()
				.flatMap(f -> artifactFilterPredicateInspector.getReferencedFields(f).stream());
	}
}
