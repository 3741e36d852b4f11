/*
 * Turns a throwable into an application error in four steps. An ExecutionConnectorException is
 * replaced by its cause, and the injected factory with the most specific exception type root that
 * can handle the exception's class is chosen. The exception class is then mapped to an error type,
 * and the chosen factory builds the error. If the exception also contributes a participant
 * context, that context is merged into the error's. Factories are checked once at construction, so
 * each exception type root has at most one factory.
 */
package com.selvovo.internal.hub.error;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.exceptions.ExecutionConnectorException;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorBuilder;
import com.selvovo.hub.error.ApplicationErrorFactory;
import com.selvovo.hub.error.ApplicationErrorHandler;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ParticipantContextContributor;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultApplicationErrorHandler extends ApplicationErrorHandler {
    private final Set<ApplicationErrorFactory> errorFactories;
    private final ExceptionToErrorTypeMapper exceptionToErrorTypeMapper;

    @Inject
    DefaultApplicationErrorHandler(Set<ApplicationErrorFactory> errorFactories,
            ExceptionToErrorTypeMapper exceptionToErrorTypeMapper) {
        // Copies the injected set, so the factories cannot change after validation.
        this.errorFactories = ImmutableSet.copyOf(errorFactories);
        this.exceptionToErrorTypeMapper = Preconditions.checkNotNull(exceptionToErrorTypeMapper);
        validateFactories();
    }

    private void validateFactories() {
        Set<Class<? extends Throwable>> exceptionTypeRoots = new HashSet<>();
        for (ApplicationErrorFactory factory : errorFactories) {
            // Set.add returns false for a root already seen, so a second factory with the same
            // root fails with IllegalArgumentException.
            Preconditions.checkArgument(exceptionTypeRoots.add(factory.getExceptionTypeRoot()),
                    "Exception type %s must not have multiple ApplicationErrorFactories",
                    factory.getExceptionTypeRoot().getName());
        }
    }

    @Override
    public ApplicationError createApplicationError(Throwable exception) {
        Throwable unwrappedException = unwrapException(exception);
        ApplicationErrorFactory errorFactory = getMostSpecificApplicationErrorFactory(unwrappedException);
        return createApplicationError(errorFactory, unwrappedException);
    }

    private ApplicationError createApplicationError(ApplicationErrorFactory errorFactory, Throwable exception) {
        ErrorType errorType = exceptionToErrorTypeMapper.getErrorType(exception.getClass());
        ApplicationError error = errorFactory.create(exception, errorType);
        return decorateWithParticipantContext(error, exception);
    }

    private Throwable unwrapException(Throwable exception) {
        // Only one wrapper level is removed; a wrapper without a cause yields null, which the
        // factory lookup then rejects with a NullPointerException.
        if (exception instanceof ExecutionConnectorException) {
            return exception.getCause();
        } else {
            return exception;
        }
    }

    private ApplicationError decorateWithParticipantContext(ApplicationError error, Throwable exception) {
        if (exception instanceof ParticipantContextContributor) {
            ApplicationErrorBuilder errorBuilder = error.copy();
            // The contributor's context must not be null; it is unioned with the context the
            // factory already set.
            HubContext additionalContext = Preconditions.checkNotNull(((ParticipantContextContributor) exception)
                    .getParticipantContext());
            errorBuilder.participantContext(additionalContext.union(error.getParticipantContext()));
            return errorBuilder.create();
        } else {
            return error;
        }
    }

    private ApplicationErrorFactory getMostSpecificApplicationErrorFactory(Throwable exception) {
        Preconditions.checkNotNull(exception);
        Class<? extends Throwable> exceptionType = exception.getClass();
        ApplicationErrorFactory candidate = null;
        // A factory replaces the candidate only when its root is a strict subtype of the
        // candidate's root. E.g. if factories with roots Exception and IllegalArgumentException
        // both handle an IllegalArgumentException, the latter wins in either iteration order.
        // Between unrelated roots, the first one met in set order stays.
        for (ApplicationErrorFactory errorFactory : errorFactories) {
            if (errorFactory.canHandleExceptionType(exceptionType)
                    && (candidate == null || isMoreSpecificThan(errorFactory, candidate))) {
                candidate = errorFactory;
            }
        }
        // If no factory can handle the exception, this fails with an IllegalStateException naming
        // the exception type.
        Preconditions.checkState(candidate != null, "No error factory found for exception type %s",
                exceptionType.getName());
        return Preconditions.checkNotNull(candidate);
    }

    private boolean isMoreSpecificThan(ApplicationErrorFactory factory, ApplicationErrorFactory otherFactory) {
        Class<? extends Throwable> exceptionTypeRoot = factory.getExceptionTypeRoot();
        Class<? extends Throwable> otherExceptionTypeRoot = otherFactory.getExceptionTypeRoot();
        return otherExceptionTypeRoot.isAssignableFrom(exceptionTypeRoot)
                && !exceptionTypeRoot.equals(otherExceptionTypeRoot);
    }
}
