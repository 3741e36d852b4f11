/*
 * Publishes every ApplicationErrorType constant, in declaration order, as an immutable set through
 * the ErrorTypeProvider interface.
 */
package com.selvovo.internal.services.error;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class ApplicationErrorTypeProvider implements ErrorTypeProvider {

    @Override
    public Set<ErrorType> getErrorTypes() {
        return ImmutableSet.copyOf(ApplicationErrorType.values());
    }

}
