/*
 * Hands every IntegrationErrorType constant to the error framework as an immutable set, rebuilt
 * from the enum's values on each call.
 */
package com.selvovo.internal.hub.integration;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
class IntegrationErrorTypeProvider implements ErrorTypeProvider {

    @Override
    public Set<ErrorType> getErrorTypes() {
        return ImmutableSet.copyOf(IntegrationErrorType.values());
    }
}
