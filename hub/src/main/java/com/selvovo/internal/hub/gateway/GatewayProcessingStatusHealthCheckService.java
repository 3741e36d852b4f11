/*
 * A health check service whose shouldRunHealthCheck always returns false, so it always reports
 * that no check should run.
 */
package com.selvovo.internal.hub.gateway;

import com.selvovo.services.integration.ProcessingStatusHealthCheckService;

import org.springframework.stereotype.Component;

@Component
public class GatewayProcessingStatusHealthCheckService implements ProcessingStatusHealthCheckService {

    @Override
    public boolean shouldRunHealthCheck() {
        return false;
    }

}
