/*
 * Exposes every SecurityErrorType constant as an immutable set through ErrorTypeProvider, so
 * constants added to the enum are included automatically.
 */
package com.selvovo.internal.hub.security;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
class SecurityErrorTypeProvider implements ErrorTypeProvider {

    @Override
    public Set<ErrorType> getErrorTypes() {
        return ImmutableSet.copyOf(SecurityErrorType.values());
    }

}
