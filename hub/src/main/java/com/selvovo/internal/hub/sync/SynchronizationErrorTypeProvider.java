/*
 * Exposes every SynchronizationErrorType constant to the error framework; getErrorTypes returns an
 * immutable copy, so callers cannot change the set.
 */
package com.selvovo.internal.hub.sync;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class SynchronizationErrorTypeProvider implements ErrorTypeProvider {

	@Override
	public Set<ErrorType> getErrorTypes() {
		return ImmutableSet.copyOf(SynchronizationErrorType.values());
	}

}
