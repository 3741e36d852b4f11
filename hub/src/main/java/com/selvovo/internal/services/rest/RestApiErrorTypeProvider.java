/*
 * Registers every RestApiErrorType constant as an error type, returned as an immutable set.
 */
package com.selvovo.internal.services.rest;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;
import com.selvovo.hub.http.error.RestApiErrorType;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class RestApiErrorTypeProvider implements ErrorTypeProvider {

	@Override
	public Set<ErrorType> getErrorTypes() {
		return ImmutableSet.copyOf(RestApiErrorType.values());
	}

}
