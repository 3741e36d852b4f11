/*
 * Builds application errors for connector exceptions and adds the context of the exception's
 * artifact repository when it carries one. The participant context gets this repository context
 * whenever a handle is present. The cause context gets it only for exception types outside a fixed
 * list, and never for the base connector exception itself. Repository contexts come from the
 * injected context service and are merged by union into the context the base factory produces.
 */
package com.selvovo.internal.hub.error;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.exceptions.ArtifactException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.OptionNotFoundException;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.TooManyPersonsFoundException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.spi.conversion.ValueConversionException;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationErrorFactory;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ConnectorExceptionApplicationErrorFactory extends ApplicationErrorFactory {
    /**
     * These types, together with their subclasses, keep the cause context free of the repository
     * context.
     */
    private static final List<Class<? extends ConnectorException>> WITHOUT_REPOSITORY_AS_CAUSE_CONTEXT_EXCEPTION_TYPES = ImmutableList
            .of(ArtifactException.class, LinkedArtifactNotFoundException.class, PermissionDeniedException.class,
                    PersonNotFoundException.class, TooManyPersonsFoundException.class, ValidationException.class,
                    ValueConversionException.class, OptionNotFoundException.class);

    private final HubContextService contextService;

    /**
     * Returns false for ConnectorException itself and for any listed type or subclass of one, and
     * true otherwise; e.g. a subclass of PermissionDeniedException yields false.
     */
    static boolean exceptionTypeHasRepositoryAsCauseContext(Class<?> exceptionType) {
        return !exceptionType.equals(ConnectorException.class) && !WITHOUT_REPOSITORY_AS_CAUSE_CONTEXT_EXCEPTION_TYPES
                .stream().anyMatch(type -> type.isAssignableFrom(exceptionType));
    }

    @Inject
    ConnectorExceptionApplicationErrorFactory(HubContextService contextService) {
        // Registers ConnectorException as this factory's exception type root.
        super(ConnectorException.class);
        this.contextService = Preconditions.checkNotNull(contextService);
    }

    @Override
    protected HubContext createParticipantContext(Throwable exception) {
        return decorateWithRepositoryContext(super.createParticipantContext(exception), exception);
    }

    @Override
    protected HubContext createCauseContext(Throwable exception) {
        HubContext context = super.createCauseContext(exception);
        if (exceptionTypeHasRepositoryAsCauseContext(exception.getClass())) {
            context = decorateWithRepositoryContext(context, exception);
        }
        return context;
    }

    /**
     * The context is returned unchanged when the exception has no repository handle.
     */
    private HubContext decorateWithRepositoryContext(HubContext context, Throwable exception) {
        ConnectorException connectorException = cast(exception);
        ArtifactRepositoryHandle repositoryHandle = connectorException.getRepositoryHandle();
        if (repositoryHandle != null) {
            return context.union(contextService.create(repositoryHandle));
        }
        return context;
    }

    private ConnectorException cast(Throwable exception) {
        // Throws ClassCastException if the exception is not a ConnectorException.
        return ConnectorException.class.cast(exception);
    }
}
