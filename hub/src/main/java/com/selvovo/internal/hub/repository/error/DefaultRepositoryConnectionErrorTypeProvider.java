/*
 * Supplies a fixed, immutable set of two connection error types, repository authentication failure
 * and proxy authentication failure, under the RepositoryConnectionErrorTypeProvider contract.
 */
package com.selvovo.internal.hub.repository.error;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.repository.error.RepositoryConnectionErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
class DefaultRepositoryConnectionErrorTypeProvider implements RepositoryConnectionErrorTypeProvider {

	@Override
	public Set<ErrorType> getErrorTypes() {
		return ImmutableSet.of(
				RepositoryErrorType.REPOSITORY_AUTHENTICATION_FAILED,
				RepositoryErrorType.PROXY_AUTHENTICATION_FAILED
		);
	}

}
