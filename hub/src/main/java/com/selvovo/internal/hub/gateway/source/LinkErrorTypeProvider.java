/*
 * Offers every LinkErrorType constant as an immutable set of ErrorType, built afresh from values()
 * on each call. A new constant is therefore included without any change here.
 */
package com.selvovo.internal.hub.gateway.source;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class LinkErrorTypeProvider implements ErrorTypeProvider {

    @Override
    public Set<ErrorType> getErrorTypes() {
        return ImmutableSet.<ErrorType> copyOf(LinkErrorType.values());
    }
}
