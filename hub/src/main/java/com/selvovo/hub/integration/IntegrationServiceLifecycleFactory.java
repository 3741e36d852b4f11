package com.selvovo.hub.integration;

/**
 * A bean that creates the processing lifecycle of an {@link IntegrationStyle}; each style names the factory class
 * to look up.
 */
public interface IntegrationServiceLifecycleFactory {

    /**
     * The style is passed in, so one factory bean can create lifecycles for several styles.
     */
    IntegrationServiceLifecycle createLifecycle(IntegrationStyle style);
}
