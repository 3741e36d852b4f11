/*
 * Pairs an integration style with the service that decides, for that style, whether the processing
 * status health check runs; both are set once at construction, without null checks, and only read
 * through getters.
 */
package com.selvovo.services.integration;

import com.selvovo.hub.integration.IntegrationStyle;

public class ProcessingStatusHealthCheckIntegrationStyleMapping {
    private final IntegrationStyle integrationStyle;
    private final ProcessingStatusHealthCheckService processingStatusHealthCheckService;

    public IntegrationStyle getIntegrationStyle() {
        return integrationStyle;
    }

    public ProcessingStatusHealthCheckService getProcessingStatusHealthCheckService() {
        return processingStatusHealthCheckService;
    }

    public ProcessingStatusHealthCheckIntegrationStyleMapping(IntegrationStyle integrationStyle,
            ProcessingStatusHealthCheckService processingStatusHealthCheckService) {
        this.integrationStyle = integrationStyle;
        this.processingStatusHealthCheckService = processingStatusHealthCheckService;
    }

}
