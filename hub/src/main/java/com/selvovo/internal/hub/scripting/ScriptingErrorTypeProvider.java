/*
 * Exposes every ScriptingErrorType constant as an immutable set, so constants added to the enum
 * are provided without changes here.
 */
package com.selvovo.internal.hub.scripting;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * Provider of error types for the Scripting plugin.
 */
@Component
class ScriptingErrorTypeProvider implements ErrorTypeProvider {

	public Set<ErrorType> getErrorTypes() {
		// A new immutable set is built from values() on every call.
		return ImmutableSet.<ErrorType> copyOf(ScriptingErrorType.values());
	}

}
