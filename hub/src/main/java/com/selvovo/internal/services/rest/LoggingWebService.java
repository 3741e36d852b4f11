/*
 * Exposes the verbose logging expiry over REST at /api/logging/settings/current. A GET wraps the
 * service's current expiry in a settings model. A PUT validates the body and stores its expiry,
 * replying 204 No Content with no body.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.selvovo.hub.logging.LoggingService;
import com.selvovo.services.rest.model.RestLoggingSettings;
import com.selvovo.services.rest.model.WebServicePreconditions;

import javax.inject.Inject;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(LoggingWebService.BASE_PATH)
public class LoggingWebService {
    static final String BASE_PATH = "/api/logging/settings";
    static final String CURRENT_PATH = "/current";

    private final LoggingService loggingService;

    @Inject
    LoggingWebService(LoggingService loggingService) {
        // Fails at construction with a NullPointerException when no service is supplied, instead
        // of failing on the first request.
        this.loggingService = Preconditions.checkNotNull(loggingService);
    }

    @GetMapping(CURRENT_PATH)
    public RestLoggingSettings retrieveSettings() {
        return new RestLoggingSettings(loggingService.getVerboseLoggingExpiry());
    }

    @PutMapping(CURRENT_PATH)
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void putSettings(@RequestBody RestLoggingSettings settings) {
        // Both the body and its expiry are checked before the service is touched, so the stored
        // expiry is only replaced by a non-null value.
        WebServicePreconditions.validateNotNull(settings, "Must provide settings.");
        WebServicePreconditions.validateNotNull(settings.getVerboseExpiry(), "Must provide verboseExpiry.");

        loggingService.setVerboseLoggingExpiry(settings.getVerboseExpiry());
    }

}
