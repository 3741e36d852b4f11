/*
 * Defines the gateway's error types, each with a severity, a numeric code, a message and an
 * optional exception type. The constructor of each constant builds a delegate through
 * ErrorTypes.createErrorType, and every ErrorType getter forwards to that delegate. All constants
 * use ERROR severity and UNKNOWN impact.
 */
package com.selvovo.internal.hub.gateway.source;

import static com.selvovo.artifacts.Status.Severity.ERROR;
import static com.selvovo.hub.error.ErrorImpact.UNKNOWN;

import com.selvovo.artifacts.Status.Severity;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;
import com.selvovo.hub.gateway.source.EventPublishingException;

import org.eclipse.jdt.annotation.Nullable;

public enum LinkErrorType implements ErrorType {

    /**
     * This is the only constant that names an exception type. EventPublishingException is what the
     * change detection service throws when no channel is registered; the other constants pass
     * null.
     */
    NO_INTEGRATION_FOR_REST_COLLECTION(ERROR, 20000, "No integration is listening to the Gateway Collection.",
            EventPublishingException.class),
    REST_COLLECTION_MUST_CONFIGURE_RELATIONSHIP_FIELDS(
            ERROR,
            20004,
            "Relationship fields of a Gateway Collection must be configured to specify the related repository.",
            null),
    REST_COLLECTION_MUST_CONFIGURE_ARTIFACT_MODEL(ERROR,
            20005,
            "Gateway collection must have a model.",
            null),
    EXTENSION_PAYLOAD_TRANSFORMATION_VIOLATES_LICENSE_RESTRICTIONS(
            ERROR,
            20006,
            "Gateway Collection cannot be used with the configured payload transformation extension due to a restriction in the license.",
            null),
    REST_COLLECTION_MUST_USE_TOKEN(ERROR, 20007, "Gateway collection must use a token.", null);

    /**
     * The delegate is set once in the constructor and carries every value the getters return. The
     * constant itself is passed to createErrorType along with its data.
     */
    private ErrorType delegate;

    /**
     * The code is given as a long, for example 20007 for REST_COLLECTION_MUST_USE_TOKEN, while
     * getCode returns whatever String the delegate builds from it.
     */
    private LinkErrorType(Severity severity, long code, String message, @Nullable Class<? extends Throwable> exceptionType) {
        this.delegate = ErrorTypes.createErrorType(severity, code, UNKNOWN, message, this, exceptionType);
    }

    @Override
    public String getCode() {
        return delegate.getCode();
    }

    @Override
    public String getMessage() {
        return delegate.getMessage();
    }

    @Override
    public Severity getSeverity() {
        return delegate.getSeverity();
    }

    @Override
    public ErrorImpact getImpact() {
        return delegate.getImpact();
    }

    @Override
    public RichText getDetailedMessage() {
        return delegate.getDetailedMessage();
    }

    @Override
    @Nullable
    public Class<? extends Throwable> getExceptionType() {
        return delegate.getExceptionType();
    }

}
