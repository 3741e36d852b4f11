/*
 * Exposes both LifecycleErrorType constants to the error framework as an immutable set, copied
 * anew on each call.
 */
package com.selvovo.internal.hub.lifecycle;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
class LifecycleErrorTypeProvider implements ErrorTypeProvider {

    @Override
    public Set<ErrorType> getErrorTypes() {
        return ImmutableSet.copyOf(LifecycleErrorType.values());
    }
}
