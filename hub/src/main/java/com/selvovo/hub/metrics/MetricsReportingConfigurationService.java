/*
 * Contract for reading the current and default metrics reporting settings and for replacing the
 * current one, which may be refused with a ValidationException.
 */
package com.selvovo.hub.metrics;

import com.selvovo.artifacts.exceptions.ValidationException;

/**
 * Encapsulates {@link MetricsReportingConfiguration} and access operations.
 */
public interface MetricsReportingConfigurationService {

    MetricsReportingConfiguration retrieve();

    MetricsReportingConfiguration retrieveDefault();

    void update(MetricsReportingConfiguration configuration) throws ValidationException;
}
