/*
 * Registers the built-in error types as a Spring component, returning every
 * DefaultApplicationErrorType constant as an immutable set on each call.
 */
package com.selvovo.internal.hub.error;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
class DefaultApplicationErrorTypeProvider implements ErrorTypeProvider {

    @Override
    public Set<ErrorType> getErrorTypes() {
        return ImmutableSet.copyOf(DefaultApplicationErrorType.values());
    }

}
