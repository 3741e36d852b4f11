/*
 * Spring component that supplies every LicenseErrorType constant as a new immutable set on each
 * call.
 */
package com.selvovo.internal.hub.license;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
class LicenseErrorTypeProvider implements ErrorTypeProvider {

    @Override
    public Set<ErrorType> getErrorTypes() {
        return ImmutableSet.copyOf(LicenseErrorType.values());
    }
}
