/*
 * Publishes every constant of the association error enum to the hub as a Spring component that
 * implements ErrorTypeProvider.
 */
package com.selvovo.internal.hub.association;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class ArtifactAssociationErrorTypeProvider implements ErrorTypeProvider {

	@Override
	public Set<ErrorType> getErrorTypes() {
		// Because this copies values(), new constants are picked up here without any other change.
		return ImmutableSet.<ErrorType> copyOf(ArtifactAssociationErrorType.values());
	}
}
