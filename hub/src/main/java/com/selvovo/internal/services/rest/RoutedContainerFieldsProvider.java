/*
 * Works out which container-link fields of a repository collection are named as container
 * attributes by routes that feed that collection. It reads the collection's artifact schema and
 * gathers routes from every integration's collection pairs whose target id equals the collection's
 * id. It then resolves each distinct routed field descriptor against the schema's container-link
 * fields.
 */
package com.selvovo.internal.services.rest;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.Route;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
class RoutedContainerFieldsProvider {

	private final IntegrationService integrationService;
	private final RepositoryCollectionSchemaService repositoryCollectionSchemaService;

	public List<Field<?>> retrieveRoutedContainerFields(RepositoryCollection repositoryCollection) {
		List<Field<?>> containerFields = getContainerFields(repositoryCollection);
		// Without any container-link field nothing can resolve, so the method returns here before
		// listing integrations.
		if (containerFields.isEmpty()) {
			return ImmutableList.of();
		}
		List<Route> routesToCollection = findRoutesTargetingCollection(repositoryCollection);
		List<FieldDescriptor<?>> routedFields = getRoutedContainerFields(routesToCollection);
		// A descriptor that resolves to no schema field yields an empty Optional and is dropped,
		// so the result can be shorter than the descriptor list. The output keeps the order in
		// which the routes were listed.
		return routedFields.stream().map(field -> field.resolveWithin(containerFields)).flatMap(Optional::stream)
				.collect(Collectors.toList());
	}

	private List<Field<?>> getContainerFields(RepositoryCollection repositoryCollection) {
		Schema artifactSchema = repositoryCollectionSchemaService.getArtifactSchema(repositoryCollection);
		return FieldIterable.from(artifactSchema).type(ContainerLink.class).toList();
	}

	private List<Route> findRoutesTargetingCollection(RepositoryCollection repositoryCollection) {
		return integrationService.list().stream().flatMap(integration -> integration.getCollectionPairs().stream())
				.filter(pair -> pair.getTargetCollectionId().equals(repositoryCollection.getId()))
				.flatMap(pair -> pair.getRouting().stream()).flatMap(routing -> routing.getRoutes().stream())
				.collect(Collectors.toList());
	}

	/**
	 * distinct relies on FieldDescriptor equality, so a field named by two routes, for example
	 * from two different integrations, is resolved only once.
	 */
	private List<FieldDescriptor<?>> getRoutedContainerFields(List<Route> routesToSearch) {
		return routesToSearch.stream().flatMap(route -> route.getRouteTargets().stream())
				.flatMap(target -> target.getContainerAttributes().stream()).map(ContainerAttribute::getField)
				.distinct().collect(Collectors.toList());
	}

	RoutedContainerFieldsProvider(IntegrationService integrationService,
			RepositoryCollectionSchemaService repositoryCollectionSchemaService) {
		this.integrationService = integrationService;
		this.repositoryCollectionSchemaService = repositoryCollectionSchemaService;
	}
}
