/*
 * Builds the ExceptionContent error body for a Throwable. create classifies the throwable with
 * RestApiErrorType and builds a user message from the first informative message in its causal
 * chain. For connector failures that message also uses a repository label, and
 * HostedMessageTransformer then adjusts it. A stack trace is attached only when the includeStack
 * system property is true, and DetailedMessageConverter renders the error type's detailed message
 * to HTML.
 */
package com.selvovo.hub.http.error;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;

import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Exposes exception to JsonResponse conversion logic.
 */
@Component
public class ExceptionContentFactory {
    /**
     * A missing property reads as false, so stack traces are left out unless it is set to true.
     */
    private static final SystemPropertyKey<Boolean> INCLUDE_STACK =
            SystemPropertyKey.booleanProperty("com.selvovo.services.rest.includeStack");

    final ArtifactRepositoryRegistry artifactRepositoryRegistry;
    final LabelProvider labelProvider;
    private final SystemProperties systemProperties;
    private final DetailedMessageConverter converter;
    private final HostedMessageTransformer transformer;

    @Inject
    public ExceptionContentFactory(ArtifactRepositoryRegistry artifactRepositoryRegistry,
            LabelProvider labelProvider, SystemProperties systemProperties,
            DetailedMessageConverter converter, HostedMessageTransformer transformer) {
        this.artifactRepositoryRegistry = artifactRepositoryRegistry;
        this.labelProvider = labelProvider;
        this.systemProperties = systemProperties;
        this.converter = converter;
        this.transformer = transformer;
    }

    /**
     * Convert a {@link Throwable} thrown by a service to JSON so that it can be used as a body of an http response.
     */
    public ExceptionContent create(Throwable cause) {
        Preconditions.checkNotNull(cause);
        RestApiErrorType errorType = RestApiErrorType.errorTypeOf(cause);
        String message = createMessage(errorType, cause);
        // When the property is off the stack is null, which ExceptionContent stores as its
        // nullable stack.
        String stackTrace = systemProperties.getProperty(INCLUDE_STACK).orElse(false)
                ? Throwables.getStackTraceAsString(cause)
                : null;
        return ExceptionContent.create(cause, errorType.getCode(),
                transformer.updateMessageForHostedDeployment(cause, message),
                stackTrace, converter.convertToHtml(errorType.getDetailedMessage()));
    }

    private String createMessage(final RestApiErrorType errorType, final Throwable cause) {
        // Construct a message
        String message = errorType.formatMessage(getFirstMessageInCasualChain(cause), getRepositoryLabel(cause));
        // Temporary connector failures get a retry hint: "Repository offline" becomes "Repository
        // offline. Please try again.", and a message already ending in a period gets no second
        // one.
        if (cause instanceof ConnectorException && ((ConnectorException) cause).isTemporaryFailure()) {
            if (!message.endsWith(".")) {
                message += ".";
            }
            // The message is passed as an argument, not part of the pattern, so braces or quotes
            // inside it are not interpreted.
            message = MessageFormat.format("{0} Please try again.", message);
        }
        return message;
    }

    private Optional<String> getFirstMessageInCasualChain(final Throwable root) {
        // Walks the throwable and its causes in order and takes the first message that is
        // non-empty and not just its own cause's toString. This skips wrappers such as new
        // RuntimeException(cause), whose message is cause.toString(). The result is empty if no
        // message qualifies.
        return Throwables.getCausalChain(root)
                .stream()
                .filter(e -> !Strings.isNullOrEmpty(e.getMessage())
                        && (e.getCause() == null || !e.getMessage().equals(e.getCause().toString())))
                .map(Throwable::getMessage)
                .findFirst();
    }

    /**
     * Returns an empty string for any throwable other than ConnectorException, for a null handle,
     * or when the registry throws NotFoundException.
     */
    private String getRepositoryLabel(final Throwable cause) {
        if (cause instanceof ConnectorException) {
            ConnectorException connectorException = (ConnectorException) cause;
            ArtifactRepositoryHandle repositoryHandle = connectorException.getRepositoryHandle();
            if (repositoryHandle != null) {
                try {
                    return labelProvider.getLabel(artifactRepositoryRegistry.retrieve(repositoryHandle));
                } catch (NotFoundException ex) {
                    // no-op
                }
            }
        }
        return "";
    }
}
