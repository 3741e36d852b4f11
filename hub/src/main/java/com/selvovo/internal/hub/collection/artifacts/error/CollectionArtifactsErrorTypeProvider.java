/*
 * Spring component that exposes every CollectionArtifactsErrorType constant through the
 * ErrorTypeProvider interface.
 */
package com.selvovo.internal.hub.collection.artifacts.error;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class CollectionArtifactsErrorTypeProvider implements ErrorTypeProvider {

	@Override
	public Set<ErrorType> getErrorTypes() {
		// Builds a fresh immutable set from values() on each call, so callers cannot change it.
		return ImmutableSet.copyOf(CollectionArtifactsErrorType.values());
	}

}
