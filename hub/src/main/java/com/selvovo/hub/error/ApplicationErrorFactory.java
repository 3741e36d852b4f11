package com.selvovo.hub.error;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.context.HubContext;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Create {@link ApplicationError}s for a given type of Throwable and ErrorType.
 */
@Component
public class ApplicationErrorFactory {

    private final Class<? extends Throwable> exceptionTypeRoot;

    @Inject
    ApplicationErrorFactory() {
        this(Throwable.class);
    }

    protected ApplicationErrorFactory(final Class<? extends Throwable> exceptionTypeRoot) {
        this.exceptionTypeRoot = checkNotNull(exceptionTypeRoot, "Must provide an exceptionTypeRoot");
    }

    /**
     * Get the root of the type of {@link Throwable}s handled by this factory.
     */
    public Class<? extends Throwable> getExceptionTypeRoot() {
        return exceptionTypeRoot;
    }

    /**
     * Returns true when this factory can create {@link ApplicationError}s for exceptions of type {@code exceptionType}
     * .
     * 
     * @param exceptionType
     *            not null
     * @return whether this factory can create an ApplicationError from an exception of the given type.
     */
    public boolean canHandleExceptionType(final Class<? extends Throwable> exceptionType) {
        checkNotNull(exceptionType, "Must provide an exceptionType");
        // Subtypes of the root are accepted as well, for example a root of RuntimeException
        // accepts IllegalStateException.
        return exceptionTypeRoot.isAssignableFrom(exceptionType);
    }

    /**
     * Create an ApplicationError for the given exception and error type.
     * 
     * @param exception
     *            not null, must be assignable to {@link #getExceptionTypeRoot()}
     * @param errorType
     *            not null, must have an exception type of which {@code exception} is an instance
     * @return an ApplicationError with details derived from exception and errorType
     */
    public ApplicationError create(final Throwable exception, final ErrorType errorType) {
        checkNotNull(exception, "Must provide an exception");
        checkNotNull(errorType, "Must provide an errorType");
        // An error type with no exception type cannot be used here and fails fast.
        final Class<? extends Throwable> errorExceptionType = checkNotNull(errorType.getExceptionType(),
                "Must provide an errorType with an exception type");
        // Both checks must pass, so the exception must fit this factory's root as well as the
        // error type.
        checkArgument(canHandleExceptionType(exception.getClass()),
                "Must provide an exception whose type is handled by this factory");
        checkArgument(errorExceptionType.isInstance(exception),
                "Must provide an exception whose type matches the given errorType");
        return createApplicationError(exception, errorType);
    }

    /**
     * Subclasses override the context hooks to add detail; the exception's message becomes the
     * detail message.
     */
    protected ApplicationError createApplicationError(final Throwable exception, final ErrorType errorType) {
        return ApplicationError.builder(errorType).causeContext(createCauseContext(exception))
                .participantContext(createParticipantContext(exception)).detailMessage(exception.getMessage())
                .exception(exception).create();
    }

    /**
     * Empty by default; subclasses can derive contexts from the exception.
     */
    protected HubContext createParticipantContext(final Throwable exception) {
        return HubContext.empty();
    }

    protected HubContext createCauseContext(final Throwable exception) {
        return HubContext.empty();
    }
}
