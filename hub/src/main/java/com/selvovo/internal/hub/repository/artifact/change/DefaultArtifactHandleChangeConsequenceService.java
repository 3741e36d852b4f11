/*
 * Works out which integrations an artifact handle change affects, in two ways.
 * getAffectedIntegrations compares the change's cause context with a context built from each
 * integration's full set of configuration dependencies. getIntegrationsWithSameRepositoryHandles
 * instead resolves the cause context to collection partitions and matches their repository handles
 * against the repository collections each integration uses. Both scan every listed integration and
 * return matches in list order.
 */
package com.selvovo.internal.hub.repository.artifact.change;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.configuration.ConfigurationDependencyService;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChange;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChangeConsequenceService;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultArtifactHandleChangeConsequenceService implements ArtifactHandleChangeConsequenceService {

	private final ConfigurationDependencyService configurationDependencyService;
	private final HubContextService contextService;
	private final IntegrationService integrationService;
	private final CollectionService collectionService;
	private final ElementHandleResolverService elementHandleResolverService;

	@Inject
	DefaultArtifactHandleChangeConsequenceService(ConfigurationDependencyService configurationDependencyService,
			HubContextService contextService, IntegrationService integrationService, CollectionService collecionService,
			ElementHandleResolverService elementHandleResolverService) {
		this.configurationDependencyService = configurationDependencyService;
		this.contextService = contextService;
		this.integrationService = integrationService;
		this.collectionService = collecionService;
		this.elementHandleResolverService = elementHandleResolverService;
	}

	@Override
	public List<Integration> getAffectedIntegrations(ArtifactHandleChange change) {
		checkNotNull(change, "must provide change");
		return integrationService.list().stream().filter(integration -> {

			Set<Object> dependencies = configurationDependencyService.retrieveAllDependencies(integration);
			// Dependencies go into a context so they can be intersected with the change's cause
			// context; an integration counts as affected if the two share any element.
			HubContext integrationDependencyContext = contextService.create(dependencies.toArray(new Object[] {}));

			return !change.getCauseContext().intersection(integrationDependencyContext).isEmpty();
		}).collect(Collectors.toList());
	}

	@Override
	public List<Integration> getIntegrationsWithSameRepositoryHandles(ArtifactHandleChange change) {
		checkNotNull(change, "must provide change");
		return integrationService.list().stream()
				.filter(hasSameRepositoryHandle(change))
				.collect(Collectors.toList());
	}

	private Predicate<? super Integration> hasSameRepositoryHandle(ArtifactHandleChange change) {
		return integration -> {
			// Recomputed for each integration because it sits inside the predicate, so every cause
			// context element is resolved again each time.
			List<ArtifactRepositoryHandle> affectedRepositories = getRepositoryHandlesFromChange(change);

			return integration.getCollectionIds().stream()
					.map(collectionService::retrieve)
					.flatMap(TypedStream.instancesOf(RepositoryCollection.class))
					.anyMatch(collection -> {
						ArtifactRepositoryHandle repositoryHandle = collection.getRepositoryHandle();
						return affectedRepositories.contains(repositoryHandle);
					});
		};
	}

	private List<ArtifactRepositoryHandle> getRepositoryHandlesFromChange(ArtifactHandleChange change) {
		// Cause context elements that do not resolve to a collection partition contribute nothing;
		// if none do, the list is empty and no integration matches. distinct removes repeated
		// handles from partitions of the same repository.
		return change.getCauseContext().getElementHandles().stream()
				.map(handle -> elementHandleResolverService.resolve(handle))
				.filter(element -> element instanceof CollectionPartition)
				.map(partition -> (CollectionPartition) partition)
				.map(partition -> partition.getRepositoryHandle())
				.distinct()
				.collect(Collectors.toList());
	}

}
