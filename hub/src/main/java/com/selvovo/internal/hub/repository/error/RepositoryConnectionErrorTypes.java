/*
 * Gathers the error types declared by every injected connection error type provider into one
 * immutable set.
 */
package com.selvovo.internal.hub.repository.error;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.repository.error.RepositoryConnectionErrorTypeProvider;

import java.util.Collection;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RepositoryConnectionErrorTypes {
	private final Set<RepositoryConnectionErrorTypeProvider> errorTypeProviders;

	@Inject
	RepositoryConnectionErrorTypes(Set<RepositoryConnectionErrorTypeProvider> errorTypeProviders) {
		// Copied at construction, so later changes to the injected set are not seen.
		this.errorTypeProviders = ImmutableSet.copyOf(errorTypeProviders);
	}

	public Set<ErrorType> getErrorTypes() {
		// Builds a new set on each call; a type returned by several providers appears there once.
		return errorTypeProviders.stream()
				.map(RepositoryConnectionErrorTypeProvider::getErrorTypes)
				.flatMap(Collection::stream)
				.collect(ImmutableSet.toImmutableSet());
	}
}
