/*
 * Pairs an integration style with the ObserveEventGenerationService implementation class used for
 * it. Both fields are final and are set only by the constructor, so an instance never changes
 * after it is built.
 */
package com.selvovo.services.artifact.event;

import com.selvovo.hub.integration.IntegrationStyle;

public class ObserveEventIntegrationStyleMapping {

    private final IntegrationStyle integrationStyle;
    /**
     * Holds a class object rather than an instance, so the caller must resolve or instantiate the
     * service itself.
     */
    private final Class<? extends ObserveEventGenerationService> eventGenerationServiceType;

    public IntegrationStyle getIntegrationStyle() {
        return integrationStyle;
    }

    public Class<? extends ObserveEventGenerationService> getEventGenerationServiceType() {
        return eventGenerationServiceType;
    }

    public ObserveEventIntegrationStyleMapping(IntegrationStyle integrationStyle,
            Class<? extends ObserveEventGenerationService> eventGenerationServiceType) {
        this.integrationStyle = integrationStyle;
        this.eventGenerationServiceType = eventGenerationServiceType;
    }

}
