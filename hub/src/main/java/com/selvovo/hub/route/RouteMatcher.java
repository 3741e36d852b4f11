/*
 * Picks the Route of a Routing that applies to a changed artifact. Route sources are matched by
 * collection partition id and, when an endpoint lists container attributes, by whether the
 * artifact sits in those containers. getMatchingRoute and routeEndpointContainsEntity each build a
 * new CachingRouteMatcherArtifactProvider, so artifact lookups are cached only for that one call.
 * Container matching first uses the artifact's own container links, then links found up its
 * container hierarchy, and walks the partition's containment hierarchy with
 * RouteContainmentHierarchyVisitor. Matched route sources are reported to
 * EventProcessingRouteEndpointTracker, and more than one match raises IllegalStateException.
 */
package com.selvovo.hub.route;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ContainerNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.artifacts.CachingArtifactProviderForContainerHierarchyRetrieval;
import com.selvovo.hub.collection.artifacts.ContainerHierarchyArtifactRetriever;
import com.selvovo.hub.collection.artifacts.NoMatchingRouteException;
import com.selvovo.hub.collection.artifacts.containers.ContainmentHierarchyExplorer;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.formatter.ValueFormatterService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteEndpoint;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.hub.repository.artifact.ArtifactProvider;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Holds only the injected services; the cache and routing context used while matching are created
 * inside each matching call rather than kept on the instance.
 */
@Component
public class RouteMatcher {

	/**
	 * Encapsulates a Route and the RouteSource within that Route which matched a given routing context.
	 */
	public static class RouteAndRouteSource {

		private final Route route;
		private final RouteSource routeSource;

		public RouteAndRouteSource(Route route, RouteSource routeSource) {
			this.route = route;
			this.routeSource = routeSource;
		}

		public Route getRoute() {
			return route;
		}

		public RouteSource getRouteSource() {
			return routeSource;
		}
	}

	/** Provides details about the context of a routing request, used to retrieve artifacts as needed. */
	private static class Context {

		/** Is it possible to retrieve artifacts as needed? */
		Optional<Integration> integration;

		/** The artifact handle of the routed artifact, if known */
		Optional<ArtifactHandle> artifactHandle;

		/** Indicates whether the routed artifact is known to have been removed. */
		boolean artifactRemoved;

		/**
		 * Only integration is null-checked; the Optional values are read later by
		 * retrieveInitialArtifact to choose between the artifact store and the provider.
		 */
		Context(Optional<Integration> integration, Optional<ArtifactHandle> artifactHandle, boolean artifactRemoved) {
			this.integration = Preconditions.checkNotNull(integration);
			this.artifactHandle = artifactHandle;
			this.artifactRemoved = artifactRemoved;
		}
	}

	/**
	 * Embodies the logic for a repository-specific artifact provider that supports ContainerHierarchyArtifactRetriever.
	 * Its behavior is dependent upon routing-specific logic (ie. where an artifact may be retrieved) and is why it is
	 * defined here.
	 */
	static class CachingRouteMatcherArtifactProvider extends CachingArtifactProviderForContainerHierarchyRetrieval {

		private final ArtifactStorageService artifactStorageService;

		CachingRouteMatcherArtifactProvider(ArtifactProvider artifactProvider,
				ArtifactStorageService artifactStorageService) {
			super(artifactProvider);
			this.artifactStorageService = Preconditions.checkNotNull(artifactStorageService);
		}

		/**
		 * Context is private to RouteMatcher, so code in this class obtains one through the
		 * provider that later reads it in retrieveInitialArtifact.
		 */
		Context createContext(Optional<Integration> integration, Optional<ArtifactHandle> artifactHandle,
				boolean artifactRemoved) {
			return new Context(integration, artifactHandle, artifactRemoved);
		}

		/**
		 * Empty when no handle is known. With a handle, a removed artifact with an integration is
		 * read from the artifact store, which may be empty; any other case goes through the
		 * inherited retrieveWithProfile. Example: handle H, integration I, artifactRemoved true
		 * gives the stored copy for (I, H); with artifactRemoved false, H is fetched from the
		 * provider.
		 */
		Optional<Entity> retrieveInitialArtifact(Context context) {
			return context.artifactHandle.flatMap(handle -> {
				if (shouldRetrieveFromArtifactStore(context)) {
					// If the domain entity has removed, it is no longer available from the provider,
					// but we might have an old copy of it available from the artifact store.
					return retrieveFromArtifactStore(handle, context);
				}

				return Optional.of(retrieveWithProfile(handle));
			});
		}

		/**
		 * The store lookup needs the integration, so without one even a removed artifact is
		 * fetched through the provider.
		 */
		private boolean shouldRetrieveFromArtifactStore(Context context) {
			return context.integration.isPresent() && context.artifactRemoved;
		}

		/**
		 * Empty when the store holds no copy for this integration and handle.
		 */
		private Optional<Entity> retrieveFromArtifactStore(ArtifactHandle handle, Context context) {
			return context.integration.flatMap(i -> artifactStorageService.retrieveArtifact(i, handle))
					.map(StoredArtifact::getEntity);
		}
	}

	/**
	 * Explorer callback that checks each offered list of container attributes against the entity's
	 * links, taken from artifactAttributes and read from the entity only for fields missing there.
	 * A list counts as matched when every field agrees by target and id.
	 */
	static class RouteContainmentHierarchyVisitor implements ContainmentHierarchyExplorer.ContainmentHierarchyVisitor {

		/**
		 * Set by any fully matching visit and never cleared, so a later non-matching visit cannot
		 * undo an earlier match.
		 */
		private final AtomicBoolean foundChildContainer = new AtomicBoolean();
		private final Entity entity;
		private final Map<FieldDescriptor<ContainerLink>, ContainerLink> artifactAttributes;

		RouteContainmentHierarchyVisitor(Entity entity,
				Map<FieldDescriptor<ContainerLink>, ContainerLink> artifactAttributes) {
			this.entity = Preconditions.checkNotNull(entity);
			this.artifactAttributes = Preconditions.checkNotNull(artifactAttributes);
		}

		/**
		 * Attributes are copied into a map keyed by field, so if a field repeats only its last
		 * link is checked. Example: [(project, P1)] against {project -> P1} sets the flag and
		 * returns false, while a link to P2, or no value in map or entity, returns true. An empty
		 * list sets the flag and returns false.
		 */
		@Override
		public boolean visit(List<ContainerAttribute> containmentAttributes) {
			Map<FieldDescriptor<ContainerLink>, ContainerLink> valuesToVerify = new HashMap<>();
			for (ContainerAttribute containerAttribute : containmentAttributes) {
				valuesToVerify.put(containerAttribute.getField(), containerAttribute.getContainerLink());
			}

			for (Map.Entry<FieldDescriptor<ContainerLink>, ContainerLink> entry : valuesToVerify.entrySet()) {
				ContainerLink value = getValueFromMapOrEntityIfNotInMap(entry.getKey(), artifactAttributes, entity);
				if (!hasSameTargetAndId(entry.getValue(), value)) {
					return true;
				}
			}

			foundChildContainer.getAndSet(true);
			return false;
		}

		boolean isChildContainerFound() {
			return foundChildContainer.get();
		}

		/**
		 * Only target and id are compared, and other ContainerLink state is ignored. Two nulls
		 * count as equal, so a field with no link in either the attribute or the entity still
		 * matches.
		 */
		private boolean hasSameTargetAndId(@Nullable ContainerLink obj1, @Nullable ContainerLink obj2) {

			if (obj1 == null && obj2 == null) {
				return true;
			}
			if (obj1 == null || obj2 == null) {
				return false;
			}
			return Objects.equals(obj1.getTarget(), obj2.getTarget()) && Objects.equals(obj1.getId(), obj2.getId());
		}

		/**
		 * The map value wins; otherwise the field is resolved within the entity and its attribute
		 * read, giving null when neither has a value.
		 */
		@Nullable
		private ContainerLink getValueFromMapOrEntityIfNotInMap(
				FieldDescriptor<ContainerLink> field,
				Map<FieldDescriptor<ContainerLink>, ContainerLink> containerTypeContainerLinksByField, Entity entity) {
			ContainerLink value = containerTypeContainerLinksByField.get(field);
			if (value != null) {
				return value;
			}
			return field.resolveWithin(entity).map(entity::getAttribute).orElse(null);
		}
	}

	private final ContainmentHierarchyExplorer containmentHierarchyExplorer;
	private final CollectionPartitionService collectionPartitionService;
	private final ArtifactProvider artifactProvider;
	private final ArtifactStorageService artifactStorageService;
	private final ContainerHierarchyArtifactRetriever containerHierarchyArtifactRetriever;
	private final ValueFormatterService valueFormatterService;
	/**
	 * Informed which route source matched an artifact; the partition-based getMatchingRoute also
	 * reports an empty result.
	 */
	private final EventProcessingRouteEndpointTracker eventProcessingRouteEndpointTracker;

	@Inject
	RouteMatcher(ArtifactProvider artifactProvider,
			ContainmentHierarchyExplorer containmentHierarchyExplorer,
			CollectionPartitionService collectionPartitionService, ArtifactStorageService artifactStorageService,
			ContainerHierarchyArtifactRetriever containerHierarchyArtifactRetriever,
			ValueFormatterService valueFormatterService,
			EventProcessingRouteEndpointTracker eventProcessingRouteEndpointTracker) {
		this.containmentHierarchyExplorer = containmentHierarchyExplorer;
		this.collectionPartitionService = collectionPartitionService;
		this.artifactProvider = artifactProvider;
		this.artifactStorageService = artifactStorageService;
		this.containerHierarchyArtifactRetriever = containerHierarchyArtifactRetriever;
		this.valueFormatterService = valueFormatterService;
		this.eventProcessingRouteEndpointTracker = eventProcessingRouteEndpointTracker;
	}

	/**
	 * Get a route, if any, that applies to this artifact
	 * 
	 * @param routing
	 *            - the routing definition
	 * @param integration
	 *            - the integration to which the artifact belongs
	 * @param sourceCollectionPartitionId
	 *            - the {@link CollectionPartition} that reported this change
	 * @param artifactHandle
	 *            - a handle to the artifact that was changed
	 * @param artifact
	 *            - the artifact that was changed, if present
	 * @param logicalArtifact
	 *            - the logical artifact to which the artifact belongs
	 * @return the route that was found, if any
	 */
	public Optional<Route> getMatchingRoute(Routing routing, Integration integration,
			Optional<String> sourceCollectionPartitionId, Optional<ArtifactHandle> artifactHandle,
			boolean artifactRemoved, Optional<Artifact> artifact, LogicalArtifact logicalArtifact) {

		// A new provider and context are built here, so cached artifacts do not carry over between
		// calls.
		Stream<Route> routes = routing.getRoutes().stream();
		CachingRouteMatcherArtifactProvider routeMatcherArtifactProvider = createCachingRouteMatcherArtifactProvider();
		Context context = routeMatcherArtifactProvider.createContext(
				Optional.of(integration),
				artifactHandle,
				artifactRemoved);

		// With a partition id, routes are kept whose sources have that id and match containers;
		// without one, only routes applying to the whole collection are kept. Two or more kept
		// routes throw IllegalStateException, and none gives empty.
		return getOnlyElementOrFail(getMatchingRoutes(
				routes,
				sourceCollectionPartitionId,
				artifact,
				logicalArtifact,
				context,
				routeMatcherArtifactProvider).collect(Collectors.toList()));
	}

	/**
	 * Get possible routes that apply to an Artifact Collection.
	 * 
	 * @param routing
	 *            - the routing definition
	 * @param sourceCollectionPartitionId
	 *            - the {@link CollectionPartition} that reported this change
	 * @return a list of possible routes that may apply to the {@link CollectionPartition}
	 */
	public List<Route> getPotentialMatchingRoutes(Routing routing, String sourceCollectionPartitionId) {
		// Apply a route if the collection partition ID matches exactly
		Stream<Route> routes = routing.getRoutes().stream();
		// No container checks and no limit on the count, so several routes may come back for one
		// partition.
		return matchingRoutes(routes, hasPartitionId(sourceCollectionPartitionId));
	}

	/**
	 * Matches sources by the partition's id and containers for the artifact, reports the outcome
	 * to the tracker under the logical artifact if given and otherwise the artifact, and returns
	 * the route. More than one matching source in total throws IllegalStateException.
	 */
	public Optional<Route> getMatchingRoute(Routing routing, CollectionPartition partition, Artifact artifact,
			Optional<LogicalArtifact> logicalArtifact) {
		Preconditions.checkNotNull(routing);
		Preconditions.checkNotNull(partition);
		Preconditions.checkNotNull(artifact);

		CachingRouteMatcherArtifactProvider routeMatcherArtifactProvider = createCachingRouteMatcherArtifactProvider();

		// Predicate.and short-circuits, so container matching, which may fetch artifacts, runs
		// only for sources of this partition.
		Predicate<RouteSource> routeSourcePredicate = hasPartitionId(partition.getId()).and(rs -> matchesContainers(
				rs, partition, artifact, routeMatcherArtifactProvider));

		Optional<RouteAndRouteSource> routeAndRouteSource = matchingRouteAndRouteSource(routing.getRoutes().stream(),
				routeSourcePredicate);

		// Tracking happens even when nothing matched, passing an empty Optional.
		if (logicalArtifact.isPresent()) {
			eventProcessingRouteEndpointTracker.trackRouteSource(logicalArtifact.get(),
					routeAndRouteSource.map(RouteAndRouteSource::getRouteSource));
		} else {
			eventProcessingRouteEndpointTracker.trackRouteSource(artifact,
					routeAndRouteSource.map(RouteAndRouteSource::getRouteSource));
		}

		return routeAndRouteSource.map(RouteAndRouteSource::getRoute);
	}

	/**
	 * True when the endpoint lists no container attributes or the entity lies in its containers
	 * within this partition. A container the explorer cannot find surfaces as
	 * NoMatchingRouteException.
	 */
	public boolean routeEndpointContainsEntity(RouteEndpoint routeEndpoint, CollectionPartition collectionPartition,
			Entity entity) {
		Preconditions.checkNotNull(routeEndpoint, "routeEndpoint cannot be null");
		Preconditions.checkNotNull(collectionPartition, "collectionPartition cannot be null");
		Preconditions.checkNotNull(entity, "entity cannot be null");

		return matchesContainers(
				routeEndpoint,
				collectionPartition,
				entity,
				createCachingRouteMatcherArtifactProvider());
	}

	/**
	 * Every caller in this class creates one per matching call, which keeps the provider's cache
	 * scoped to that call.
	 */
	CachingRouteMatcherArtifactProvider createCachingRouteMatcherArtifactProvider() {
		return new CachingRouteMatcherArtifactProvider(artifactProvider, artifactStorageService);
	}

	/**
	 * <p>
	 * Returns a list of Routes which matched the given criteria.
	 * </p>
	 * <p>
	 * Does not perform some of the checks used by {@link #matchingRouteAndRouteSource}, so its behavior is not expected
	 * to exactly match when using the more comprehensive matching logic.
	 * </p>
	 */
	private List<Route> matchingRoutes(Stream<Route> routes, Predicate<RouteSource> routeSourcePredicate) {
		// A route is kept when any of its sources passes, in input order.
		return routes.filter(routeGroup -> routeGroup.getRouteSources().stream().anyMatch(routeSourcePredicate))
				.collect(Collectors.toList());
	}

	/**
	 * <p>
	 * Returns the single Route/RouteSource pair which matched the given criteria.
	 * </p>
	 */
	@SuppressWarnings("deprecation")
	private Optional<RouteAndRouteSource> matchingRouteAndRouteSource(Stream<Route> routes,
			Predicate<RouteSource> routeSourcePredicate) {
		// ArrayListMultimap keeps every matching source of every route, so the count below sees
		// all of them.
		Multimap<Route, RouteSource> routeMapping = ArrayListMultimap.create();
		// Keep track of the route/routeSource mapping for verification and config tracing purposes
		routes.forEach(route -> {
			List<RouteSource> routeSources = route.getRouteSources().stream().filter(routeSourcePredicate).collect(
					Collectors.toList());
			if (!routeSources.isEmpty()) {
				routeMapping.putAll(route, routeSources);
			}
		});
		// keys() counts one entry per matching source, not per distinct route. So route A with two
		// matching sources gives size 2 and fails here, just as two routes with one source each
		// would.
		Preconditions.checkState(routeMapping.keys().size() < 2,
				"Expected no more than one matching route. A collection partition may only be used as a source once");
		// At most one entry remains, so the first key and its only source form the result; empty
		// when nothing matched.
		return routeMapping.keys().stream().findFirst().map(r -> new RouteAndRouteSource(r, Iterables.getOnlyElement(routeMapping
				.get(r))));
	}

	/**
	 * Two or more routes throw IllegalStateException; otherwise the single route or empty is
	 * returned.
	 */
	private Optional<Route> getOnlyElementOrFail(List<Route> matchingRoutes) {
		Preconditions.checkState(matchingRoutes.size() < 2,
				"Expected no more than one matching route. A collection partition may only be used as a source once");
		return matchingRoutes.stream().findFirst();
	}

	/**
	 * The returned stream is lazy, so container matching and tracking run only when the caller
	 * collects it. Each route with a matching source is tracked before getOnlyElementOrFail can
	 * reject the result.
	 */
	private Stream<Route> getMatchingRoutes(Stream<Route> routes, Optional<String> collectionPartitionId,
			Optional<Artifact> artifact, LogicalArtifact logicalArtifact, Context context,
			CachingRouteMatcherArtifactProvider routeMatcherArtifactProvider) {
		if (collectionPartitionId.isPresent()) {
			return routes.filter(routeGroup -> {
				List<RouteSource> matchingSources = routeGroup.getRouteSources()
						.stream()
						.filter(hasPartitionId(collectionPartitionId.get()).and(
								rs -> matchesContainers(
										rs,
										collectionPartitionId.get(),
										artifact,
										context,
										routeMatcherArtifactProvider)))
						.collect(Collectors.toList());
				// Only a route's first matching source is reported, and a route with none reports
				// nothing.
				matchingSources.stream()
						.findFirst()
						.ifPresent(
								source -> eventProcessingRouteEndpointTracker.trackRouteSource(logicalArtifact,
										Optional.of(source)));
				return !matchingSources.isEmpty();
			});
		}
		// Without a partition id, no container checks apply and appliesToWholeCollection alone
		// decides.
		return routes.filter(Route::appliesToWholeCollection);
	}

	/**
	 * Cheap exits come first: an endpoint without container attributes matches without fetching
	 * anything, and an artifact that is neither given nor retrievable fails. Only then is the
	 * partition looked up by id.
	 */
	private boolean matchesContainers(RouteEndpoint routeEndpoint, String sourceCollectionPartitionId,
			Optional<? extends Entity> optionalArtifact, Context context,
			CachingRouteMatcherArtifactProvider routeMatcherArtifactProvider) {
		if (routeEndpoint.getContainerAttributes().isEmpty()) {
			return true;
		}

		Optional<Entity> artifact = getArtifact(optionalArtifact, context, routeMatcherArtifactProvider);
		if (!artifact.isPresent()) {
			return false;
		}

		CollectionPartition collectionPartition = collectionPartitionService.retrieve(sourceCollectionPartitionId);

		return matchesContainers(routeEndpoint, collectionPartition, artifact.get(), routeMatcherArtifactProvider);
	}

	private Optional<Entity> getArtifact(Optional<? extends Entity> optionalArtifact, Context context,
			CachingRouteMatcherArtifactProvider routeMatcherArtifactProvider) {
		if (optionalArtifact.isPresent()) {
			// The identity map widens Optional<? extends Entity> to Optional<Entity> without
			// copying the artifact.
			return optionalArtifact.map(artifact -> artifact);
		}
		// Falls back to the handle in the context, as decided by retrieveInitialArtifact.
		return routeMatcherArtifactProvider.retrieveInitialArtifact(context);
	}

	/**
	 * Two passes: first with the entity's own link values for the endpoint's fields, then with
	 * links found up its container hierarchy. Example: an entity holding link L1 fails against an
	 * attribute wanting L2, but passes the second pass if the hierarchy lookup yields a link with
	 * L2's target and id. The empty-attributes check repeats because callers reach this overload
	 * directly.
	 */
	private boolean matchesContainers(RouteEndpoint routeEndpoint, CollectionPartition collectionPartition,
			Entity entity, CachingRouteMatcherArtifactProvider routeMatcherArtifactProvider) {
		if (routeEndpoint.getContainerAttributes().isEmpty()) {
			return true;
		}

		// A set, so a field named by several attributes is looked up only once.
		Set<FieldDescriptor<ContainerLink>> routeEndpointFields = getFields(routeEndpoint);

		Map<FieldDescriptor<ContainerLink>, ContainerLink> directArtifactAttributes = getContainerLinkAttributesForFields(
				routeEndpointFields, entity);
		if (matchAttributesInContainerHierarchy(collectionPartition, routeEndpoint.getContainerAttributes(), entity,
				directArtifactAttributes)) {
			return true;
		}

		// try to match against the container types instead of exact containers
		Map<FieldDescriptor<ContainerLink>, ContainerLink> containerTypeArtifactAttributes = getContainerTypeContainerLinkAttributesForFields(
				routeEndpointFields, entity, routeMatcherArtifactProvider);
		if (directArtifactAttributes.equals(containerTypeArtifactAttributes)) {
			// they will both test the same attributes, so if the first did not match, the second won't either.
			return false;
		}
		return matchAttributesInContainerHierarchy(collectionPartition, routeEndpoint.getContainerAttributes(), entity,
				containerTypeArtifactAttributes);
	}

	/**
	 * A container the partition lacks is raised as NoMatchingRouteException naming the wanted
	 * attributes and the formatted entity, not returned as false. Otherwise the result is whether
	 * any visited attribute list fully matched.
	 */
	private boolean matchAttributesInContainerHierarchy(CollectionPartition collectionPartition,
			List<ContainerAttribute> containerAttributes, Entity entity,
			Map<FieldDescriptor<ContainerLink>, ContainerLink> artifactAttributes) {
		RouteContainmentHierarchyVisitor visitor = new RouteContainmentHierarchyVisitor(entity, artifactAttributes);
		try {
			containmentHierarchyExplorer.explore(collectionPartition, containerAttributes, visitor);
		} catch (ContainerNotFoundException exception) {
			throw new NoMatchingRouteException(MessageFormat.format(
					"Unable to find a matching container with the following attributes: {0} for artifact {1}",
					formatContainerAttributes(containerAttributes),
					valueFormatterService.format(entity)), exception);
		}

		return visitor.isChildContainerFound();
	}

	/**
	 * Joins with a bare comma, for example "Field a = x,Field b = y", using each field's log
	 * identity and the formatter's rendering of the link.
	 */
	private String formatContainerAttributes(List<ContainerAttribute> containerAttributes) {
		return containerAttributes
				.stream()
				.map(attribute -> MessageFormat.format("Field {0} = {1}",
						attribute.getField().logIdentity(),
						valueFormatterService.format(attribute.getContainerLink())))
				.collect(Collectors.joining(","));
	}

	private Set<FieldDescriptor<ContainerLink>> getFields(RouteEndpoint routeEndpoint) {
		return routeEndpoint.getContainerAttributes()
				.stream()
				.map(containerAttribute -> containerAttribute.getField())
				.collect(Collectors.toSet());
	}

	/**
	 * Fields with no container link found are left out, so the map can be smaller than the field
	 * set. The input is a set, so the builder never receives a duplicate key, which would make
	 * build() throw.
	 */
	private Map<FieldDescriptor<ContainerLink>, ContainerLink> getContainerTypeContainerLinkAttributesForFields(
			Set<FieldDescriptor<ContainerLink>> fields, Entity entity,
			CachingRouteMatcherArtifactProvider routeMatcherArtifactProvider) {

		ImmutableMap.Builder<FieldDescriptor<ContainerLink>, ContainerLink> builder = ImmutableMap.builder();
		for (FieldDescriptor<ContainerLink> field : fields) {
			getContainerTypeContainerLink(entity, field, routeMatcherArtifactProvider).ifPresent(link -> builder.put(
					field,
					link));
		}
		return builder.build();
	}

	/**
	 * Fields that don't resolve in the entity, or whose attribute is null, are skipped because
	 * Optional.map turns a null result into empty.
	 */
	private Map<FieldDescriptor<ContainerLink>, ContainerLink> getContainerLinkAttributesForFields(
			Set<FieldDescriptor<ContainerLink>> fields, Entity entity) {
		ImmutableMap.Builder<FieldDescriptor<ContainerLink>, ContainerLink> builder = ImmutableMap.builder();
		for (FieldDescriptor<ContainerLink> field : fields) {
			field.resolveWithin(entity).map(entity::getAttribute).ifPresent(link -> builder.put(field, link));
		}
		return builder.build();
	}

	/**
	 * Empty when the field does not resolve within the entity or the retriever finds no container
	 * artifact.
	 */
	private Optional<ContainerLink> getContainerTypeContainerLink(Entity entity,
			FieldDescriptor<ContainerLink> fieldDescriptor,
			CachingRouteMatcherArtifactProvider routeMatcherArtifactProvider) {
		return fieldDescriptor.resolveWithin(entity).flatMap(
				field -> findContainerTypeContainerLinkInHierarchy(entity, field, routeMatcherArtifactProvider));
	}

	/**
	 * Keeps only the container link from the retriever's result pair.
	 */
	private Optional<ContainerLink> findContainerTypeContainerLinkInHierarchy(Entity entity, Field<ContainerLink> field,
			CachingRouteMatcherArtifactProvider routeMatcherArtifactProvider) {
		return containerHierarchyArtifactRetriever.getContainerArtifact(entity, field, routeMatcherArtifactProvider)
				.map(pair -> pair.getContainerLink());
	}

	/**
	 * Exact, case-sensitive string comparison of the source's partition id.
	 */
	private Predicate<RouteSource> hasPartitionId(String sourceCollectionPartitionId) {
		return rs -> rs.getCollectionPartitionId().equals(sourceCollectionPartitionId);
	}
}
