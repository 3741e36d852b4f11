/*
 * Exposes every DataErrorType constant as a set through a Spring component implementing
 * ErrorTypeProvider.
 */
package com.selvovo.internal.hub.datastream.analytics.services;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class DataErrorTypeProvider implements ErrorTypeProvider {
	@Override
	public Set<ErrorType> getErrorTypes() {
		// The set is copied from values(), so constants added to the enum are included
		// automatically.
		return ImmutableSet.<ErrorType> copyOf(DataErrorType.values());
	}

}
