/*
 * Publishes every RepositoryErrorType constant as an error type, returning a new immutable set on
 * each call.
 */
package com.selvovo.internal.hub.repository.error;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class RepositoryErrorTypeProvider implements ErrorTypeProvider {

	@Override
	public Set<ErrorType> getErrorTypes() {
		return ImmutableSet.copyOf(RepositoryErrorType.values());
	}
}
