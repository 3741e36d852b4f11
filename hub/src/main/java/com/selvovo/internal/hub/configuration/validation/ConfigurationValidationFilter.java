package com.selvovo.internal.hub.configuration.validation;

import com.google.common.base.Predicates;
import com.google.common.base.Throwables;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.exceptions.ConnectorTransportException;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.configuration.ConfigurationDependencyService;
import com.selvovo.hub.configuration.exceptions.ConnectionValidationException;
import com.selvovo.hub.error.ApplicationError;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

@Component
class ConfigurationValidationFilter {

	private final ConfigurationDependencyService dependencyService;

	/**
	 * Returns the first offline repository that is the element itself or one of its dependencies,
	 * or empty if none of the errors so far point at a reachable offline repository.
	 */
	public Optional<ArtifactRepositoryHandle> dependsOnOfflineRepository(Object element,
			Set<ApplicationError> errors, Function<ApplicationError, Optional<Object>> getElementWithError) {
		Set<Object> dependencies = getDependenciesIncludingElement(element).collect(Collectors.toSet());

		List<ArtifactRepository> offlineRepositories = getOfflineRepositories(errors, getElementWithError);
		return offlineRepositories.stream()
			.filter(dependencies::contains)
			.map(ArtifactRepository::toHandle)
			.findFirst();
	}

	private List<ArtifactRepository> getOfflineRepositories(Set<ApplicationError> errors,
			Function<ApplicationError, Optional<Object>> getElementWithError) {
		// It is possible to have collected multiple errors for different single (!) repositories.
		// However we need to be careful when an error depends on more than one repository.
		// In this case there is no possibility to decide which repository caused the problem.
		// Thus, we ignore those.
		return errors.stream()
			.filter(this::isOfflineRepositoryError)
			.map(getElementWithError)
			.flatMap(Optional::stream)
			.filter(this::dependsOnOneRepository)
			.flatMap(e -> getDependenciesIncludingElement(e))
			.flatMap(TypedStream.instancesOf(ArtifactRepository.class))
			.collect(Collectors.toList());
	}

	/**
	 * True only when exactly one repository is among the element and its dependencies; with zero
	 * or several, the failing repository cannot be named.
	 */
	private boolean dependsOnOneRepository(Object element) {
		return getDependenciesIncludingElement(element).flatMap(TypedStream.instancesOf(ArtifactRepository.class))
			.count() == 1;
	}

	/**
	 * The element comes first so that a repository with an error counts as its own dependency.
	 */
	private Stream<Object> getDependenciesIncludingElement(Object element) {
		return Stream.concat(Stream.of(element), dependencyService.retrieveAllDependencies(element).stream());
	}

	/**
	 * Errors without an exception never count as connection failures; otherwise any transport or
	 * connection validation exception anywhere in the causal chain does.
	 */
	private boolean isOfflineRepositoryError(ApplicationError error) {
		if (error.getException() == null) {
			return false;
		}
		return Throwables.getCausalChain(error.getException())
			.stream()
			.anyMatch(Predicates.or(ConnectorTransportException.class::isInstance,
					ConnectionValidationException.class::isInstance));
	}

	public ConfigurationValidationFilter(ConfigurationDependencyService dependencyService) {
		this.dependencyService = dependencyService;
	}

}
