/*
 * Reports every ArtifactHandleChangeProcessErrorType constant as a set, so a constant added to the
 * enum is included without any change to this class.
 */
package com.selvovo.internal.hub.repository.artifact.change;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class ArtifactHandleChangeProcessErrorTypeProvider implements ErrorTypeProvider {

    @Override
    public Set<ErrorType> getErrorTypes() {
        return ImmutableSet.copyOf(ArtifactHandleChangeProcessErrorType.values());
    }
}
