/*
 * Copies the six metrics reporting settings, field for field, between the service's
 * MetricsReportingConfiguration and the REST model RestMetricsReportingConfiguration, in both
 * directions. Neither method validates or defaults any value. Each method rejects a null argument
 * through checkNotNull.
 */
package com.selvovo.internal.hub.metrics.rest;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.metrics.MetricsReportingConfiguration;

import org.springframework.stereotype.Component;

@Component
public class MetricsReportingConfigurationConverter {

    public RestMetricsReportingConfiguration toModelConfiguration(MetricsReportingConfiguration configuration) {
        checkNotNull(configuration);
        // Arguments follow the RestMetricsReportingConfiguration constructor order, where all
        // three intervals are long, so swapping two of them would still compile.
        return new RestMetricsReportingConfiguration(configuration.getLogReportingInterval(),
                configuration.getFileReportingInterval(), configuration.getGraphiteReportingInterval(),
                configuration.getGraphiteServerHostname(), configuration.getGraphiteServerPort(),
                configuration.isJmxReportingEnabled());
    }

    public MetricsReportingConfiguration fromModelConfiguration(RestMetricsReportingConfiguration configuration) {
        checkNotNull(configuration);
        return new MetricsReportingConfiguration(configuration.getLogReportingInterval(),
                configuration.getFileReportingInterval(), configuration.getGraphiteReportingInterval(),
                configuration.getGraphiteServerHostname(), configuration.getGraphiteServerPort(),
                configuration.isJmxReportingEnabled());
    }

}
