/*
 * Exposes the metrics reporting configuration over REST under
 * /api/metrics-reporting-configurations. GET /current and GET /default read from
 * MetricsReportingConfigurationService, and the converter turns the result into the REST model.
 * PUT /current turns the request body back into the service type and passes it to update. The
 * converter is the only link between the two types, so a setting reaches the service only if the
 * converter copies it.
 */
package com.selvovo.internal.hub.metrics.rest;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.metrics.MetricsReportingConfigurationService;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/** Web Service to query and update metrics configuration */
@RestController
@RequestMapping(MetricsReportingConfigurationWebService.BASE_PATH)
public class MetricsReportingConfigurationWebService {
    public static final String BASE_PATH = "/api/metrics-reporting-configurations";

    private final MetricsReportingConfigurationService configurationService;

    private final MetricsReportingConfigurationConverter converter;

    @Inject
    MetricsReportingConfigurationWebService(MetricsReportingConfigurationService configurationService,
            MetricsReportingConfigurationConverter converter) {
        this.configurationService = checkNotNull(configurationService);
        this.converter = checkNotNull(converter);
    }

    @GetMapping("/current")
    public RestMetricsReportingConfiguration retrieveCurrentConfiguration() {
        // Reflects whatever the service currently holds, which can differ from /default after a
        // PUT.
        return converter.toModelConfiguration(configurationService.retrieve());
    }

    @GetMapping("/default")
    public RestMetricsReportingConfiguration retrieveDefaultConfiguration() {
        return converter.toModelConfiguration(configurationService.retrieveDefault());
    }

    /**
     * On success the response is 204 with no body.
     */
    @PutMapping("/current")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void updateCurrentConfiguration(
            @RequestBody @Nullable final RestMetricsReportingConfiguration metricsReportingConfiguration) {
        // Checks the @Nullable body so that a null never reaches the converter's checkNotNull, and
        // reports a validation message instead of a NullPointerException.
        if (metricsReportingConfiguration == null) {
            throw ValidationStatus.builder().add("Must provide a metricsReportingConfiguration.").toException();
        }
        // Values are passed on exactly as sent, since nothing in this class or the converter
        // checks intervals, host or port.
        configurationService.update(converter.fromModelConfiguration(metricsReportingConfiguration));
    }

}
