/*
 * Decides whether an application error counts for artifact event handling. The result is true when
 * the error carries no exception, and false when ThrowablePredicates matches
 * AuthenticationStateExpiredException, ApiLimitExceededException or
 * ProcessingLockUnavailableException.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ApiLimitExceededException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.exceptions.ThrowablePredicates;
import com.selvovo.services.exceptions.ProcessingLockUnavailableException;

import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class ArtifactEventErrorPredicate implements Predicate<ApplicationError> {

    @SuppressWarnings("unchecked")
    @Override
    public boolean test(@Nullable ApplicationError input) {
        // Despite the @Nullable annotation, a null input throws NullPointerException here.
        input = Preconditions.checkNotNull(input);

        final Throwable exception = input.getException();
        // An exception that matches none of the three types, such as an IllegalStateException with
        // no matching cause, gives true.
        return exception == null
                || !(ThrowablePredicates.hasCauseInstanceOfAnyOf(AuthenticationStateExpiredException.class,
                        ApiLimitExceededException.class, ProcessingLockUnavailableException.class).test(exception));
    }

}
