/*
 * Publishes both ScheduledProcessErrorType constants as an immutable set of ErrorType.
 */
package com.selvovo.hub.process;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class ScheduledProcessErrorTypeProvider implements ErrorTypeProvider {

    @Override
    public Set<ErrorType> getErrorTypes() {
        // values() returns a new array, copied into an ImmutableSet on each call.
        return ImmutableSet.copyOf(ScheduledProcessErrorType.values());
    }

}
