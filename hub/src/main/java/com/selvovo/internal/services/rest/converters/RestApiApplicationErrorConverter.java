/*
 * Produces the API form of an application error. A domain error is first converted through
 * ApplicationErrorModelConverter; an existing REST error has its fields passed straight into a new
 * RestApiApplicationError.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.error.ApplicationError;
import com.selvovo.services.rest.model.RestApplicationError;
import com.selvovo.services.rest.model.api.RestApiApplicationError;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RestApiApplicationErrorConverter {
    private final ApplicationErrorModelConverter errorConverter;

    @Inject
    RestApiApplicationErrorConverter(ApplicationErrorModelConverter errorConverter) {
        super();
        this.errorConverter = errorConverter;
    }

    public RestApiApplicationError toApiError(ApplicationError error) {
        return toApiError(errorConverter.toRestApplicationError(error));
    }

    /**
     * Values go to the constructor by position, so any change to the order of its parameters must
     * be matched here.
     */
    public RestApiApplicationError toApiError(RestApplicationError error) {
        return new RestApiApplicationError(error.getId(), error.getCreated(), error.getCode(), error.getMessage(),
                        error.getDetailedMessageHtml(), error.getSeverity(), error.getConfigurationElements(),
                        error.getArtifactHandles(), error.getTimeEntries(), error.getImpact());
    }
}
