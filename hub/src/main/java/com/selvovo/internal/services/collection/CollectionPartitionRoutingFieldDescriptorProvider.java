/*
 * Collects the fields that a partition's routing depends on within an integration. It takes the
 * container attribute fields from the routes of every collection pair whose source or target is
 * the partition's enclosing collection. Then, for each container integration in the same scenario,
 * it adds every ContainerLink field of the equivalent container partition, when one exists.
 * Duplicates are removed, the first occurrence keeps its place, and the result is returned as an
 * immutable list.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.EquivalentCollectionPartitionFinder;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.integration.route.Routing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class CollectionPartitionRoutingFieldDescriptorProvider {

	private final IntegrationService integrationService;
	private final RepositoryCollectionService repositoryCollectionService;
	private final EquivalentCollectionPartitionFinder equivalentPartitionFinder;
	private final CollectionPartitionSchemaService collectionPartitionSchemaService;

	@Inject
	CollectionPartitionRoutingFieldDescriptorProvider(IntegrationService integrationService,
			RepositoryCollectionService repositoryCollectionService,
			EquivalentCollectionPartitionFinder equivalentPartitionFinder,
			CollectionPartitionSchemaService collectionPartitionSchemaService) {
		this.integrationService = Preconditions.checkNotNull(integrationService);
		this.repositoryCollectionService = Preconditions.checkNotNull(repositoryCollectionService);
		this.equivalentPartitionFinder = Preconditions.checkNotNull(equivalentPartitionFinder);
		this.collectionPartitionSchemaService = Preconditions.checkNotNull(collectionPartitionSchemaService);
	}

	public List<FieldDescriptor<?>> getFieldDescriptorsUsedInRouting(Integration integration,
			CollectionPartition partition) {
		// Collection pairs are matched by collection id, not partition id, so the enclosing
		// collection is resolved first.
		RepositoryCollection collection = repositoryCollectionService
				.findEnclosingCollectionChecked(partition.getId());

		List<Integration> containerIntegrations = integrationService
				.findContainerIntegrationsInEnclosingScenario(integration);

		List<FieldDescriptor<?>> descriptors = new ArrayList<>();
		descriptors.addAll(getFieldDescriptorsUsedInRouteSourceAndTarget(integration, collection));
		// A container integration with no equivalent partition adds nothing rather than failing
		// the whole lookup.
		containerIntegrations.forEach((i) -> descriptors.addAll(getFieldDescriptorsFromInheritedIntegrations(
				integration, partition, i)));

		// distinct relies on FieldDescriptor equality: a field used in several routes, or as both
		// source and target, appears once at its first position, with source fields first, then
		// target fields, then container fields.
		return descriptors
				.stream()
				.distinct()
				.collect(ImmutableList.toImmutableList());
	}

	private List<FieldDescriptor<?>> getFieldDescriptorsFromInheritedIntegrations(Integration integration,
			CollectionPartition partition,
			Integration containerIntegration) {
		Optional<CollectionPartition> equivalentPartition = equivalentPartitionFinder
				.findEquivalentContainerCollectionPartitionFromAssociatedContainerCollection(integration, partition,
						containerIntegration);
		// An absent equivalent partition yields an empty list, which the caller's addAll simply
		// skips.
		if (!equivalentPartition.isPresent()) {
			return ImmutableList.of();
		}

		return getContainerFieldDescriptors(equivalentPartition.get());
	}

	private List<FieldDescriptor<?>> getContainerFieldDescriptors(CollectionPartition partition) {
		// Every ContainerLink field in the schema is included, whether or not a route actually
		// uses it.
		return FieldIterable
				.from(collectionPartitionSchemaService.getArtifactSchema(partition))
				.type(ContainerLink.class)
				.stream()
				.map(FieldDescriptor::from)
				.collect(Collectors.toList());
	}

	private List<FieldDescriptor<?>> getFieldDescriptorsUsedInRouteSourceAndTarget(Integration integration,
			RepositoryCollection collection) {
		return ImmutableList.<FieldDescriptor<?>> builder()
				.addAll(getFieldsUsedInSource(integration, collection))
				.addAll(getFieldsUsedInTarget(integration, collection))
				.build();
	}

	/**
	 * A pair that routes a collection to itself matches both this source filter and the target
	 * filter, so its fields are gathered twice and later merged by distinct.
	 */
	private List<FieldDescriptor<?>> getFieldsUsedInSource(Integration integration, RepositoryCollection collection) {
		return getCollectionPairsWithId(integration, collection.getId(),
				CollectionPair::getSourceCollectionId)
						.flatMap(this::getRoutes)
						.flatMap(this::getRouteSourceFields)
						.collect(Collectors.toList());
	}

	private List<FieldDescriptor<?>> getFieldsUsedInTarget(Integration integration, RepositoryCollection collection) {
		return getCollectionPairsWithId(integration, collection.getId(),
				CollectionPair::getTargetCollectionId)
						.flatMap(this::getRoutes)
						.flatMap(this::getRouteTargetFields)
						.collect(Collectors.toList());
	}

	private Stream<CollectionPair> getCollectionPairsWithId(Integration integration, String id,
			Function<CollectionPair, String> collectionPairIdGetter) {
		return integration
				.getCollectionPairs()
				.stream()
				.filter(pair -> collectionPairIdGetter.apply(pair).equals(id));
	}

	private Stream<Route> getRoutes(CollectionPair collectionPair) {
		// A pair with no routing yields an empty stream and so contributes no fields.
		return collectionPair
				.getRouting()
				.map(Routing::getRoutes)
				.map(Collection::stream)
				.orElseGet(Stream::empty);
	}

	/**
	 * Each route can have several sources, each with several container attributes; flattening both
	 * levels gives one field per attribute.
	 */
	private Stream<FieldDescriptor<?>> getRouteSourceFields(Route route) {
		return route
				.getRouteSources()
				.stream()
				.map(RouteSource::getContainerAttributes)
				.flatMap(Collection::stream)
				.map(ContainerAttribute::getField);
	}

	private Stream<FieldDescriptor<?>> getRouteTargetFields(Route route) {
		return route
				.getRouteTargets()
				.stream()
				.map(RouteTarget::getContainerAttributes)
				.flatMap(Collection::stream)
				.map(ContainerAttribute::getField);
	}

}
