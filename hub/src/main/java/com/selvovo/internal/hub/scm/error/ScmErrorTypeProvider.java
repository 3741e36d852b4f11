/*
 * Publishes every ScmErrorType constant to the hub as a Spring component, so new constants are
 * picked up without further registration.
 */
package com.selvovo.internal.hub.scm.error;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class ScmErrorTypeProvider implements ErrorTypeProvider {

	@Override
	public Set<ErrorType> getErrorTypes() {
		// Copies the fresh values() array into an immutable set that callers cannot modify.
		return ImmutableSet.<ErrorType> copyOf(ScmErrorType.values());

	}

}
