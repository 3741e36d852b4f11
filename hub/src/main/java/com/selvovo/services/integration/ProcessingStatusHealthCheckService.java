package com.selvovo.services.integration;

/**
 * Integration style specific decision whether the processing status health check should run.
 */
public interface ProcessingStatusHealthCheckService {
    /**
     * Returns true when the health check should run for the integration style.
     */
    boolean shouldRunHealthCheck();
}
