/*
 * Publishes every MigrationErrorType constant as one immutable set through the ErrorTypeProvider
 * interface.
 */
package com.selvovo.internal.hub.migration.error;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class MigrationErrorTypeProvider implements ErrorTypeProvider {

	@Override
	public Set<ErrorType> getErrorTypes() {
		return ImmutableSet.<ErrorType> copyOf(MigrationErrorType.values());
	}
}
