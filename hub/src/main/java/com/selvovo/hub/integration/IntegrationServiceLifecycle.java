package com.selvovo.hub.integration;

/**
 * Processing of the integrations of one {@link IntegrationStyle}, started and stopped with the hub's processing.
 */
public interface IntegrationServiceLifecycle {

    /**
     * getProcessingLifecycle fills the injected fields before it returns the instance, so they are
     * set by the time start() runs.
     */
    void start();

    void stop();
}
