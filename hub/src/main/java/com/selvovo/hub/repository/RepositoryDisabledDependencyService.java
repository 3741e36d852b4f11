/*
 * Finds the disabled artifact repositories that a configuration element depends on. It first
 * builds the set of registered repositories whose settings mark them as not enabled. It then
 * resolves the element handle to its object, asks the dependency service for all of that object's
 * dependencies, and keeps the ArtifactRepository instances that are in the disabled set.
 */
package com.selvovo.hub.repository;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.configuration.ConfigurationDependencyService;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolverService;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class RepositoryDisabledDependencyService {
	private final RepositorySettingsService repositorySettingsService;
	private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
	private final ElementHandleResolverService elementHandleResolverService;
	private final ConfigurationDependencyService configurationDependencyService;

	RepositoryDisabledDependencyService(RepositorySettingsService repositorySettingsService,
			ArtifactRepositoryRegistry artifactRepositoryRegistry,
			ElementHandleResolverService elementHandleResolverService,
			ConfigurationDependencyService configurationDependencyService) {
		this.repositorySettingsService = repositorySettingsService;
		this.artifactRepositoryRegistry = artifactRepositoryRegistry;
		this.elementHandleResolverService = elementHandleResolverService;
		this.configurationDependencyService = configurationDependencyService;
	}

	public List<ArtifactRepository> getDisabledRepositoryDependencies(ElementHandle elementHandle) {
		Set<ArtifactRepository> disabledRepositories = getDisabledRepositories();

		// short circuit if there are no disabled repositories to dig through
		if (disabledRepositories.isEmpty()) {
			return ImmutableList.of();
		}

		// Resolving the element and walking its dependencies happens only after at least one
		// disabled repository has been found.
		Object configurationElement = elementHandleResolverService.resolve(elementHandle);

		// Matching uses the set's equality on ArtifactRepository. For example, if the registry
		// holds A, B and C, only B is disabled, and the element depends on A and B, the result is
		// [B].
		return configurationDependencyService.retrieveAllDependencies(configurationElement) //
				.stream() //
				.flatMap(TypedStream.instancesOf(ArtifactRepository.class)) //
				.filter(disabledRepositories::contains) //
				.collect(Collectors.toList());
	}

	/**
	 * Calls isRepositoryEnabled once for each registered repository on every call, because the set
	 * is not cached.
	 */
	private Set<ArtifactRepository> getDisabledRepositories() {
		return artifactRepositoryRegistry.list().stream() //
				.filter(r -> !repositorySettingsService.isRepositoryEnabled(r.toHandle()))
				.collect(Collectors.toSet());
	}
}
