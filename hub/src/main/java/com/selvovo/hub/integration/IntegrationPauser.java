/*
 * Keeps one manual pause flag shared through the Spring-managed singleton. The AtomicBoolean makes
 * updates visible across threads and starts as false, meaning not paused.
 */
package com.selvovo.hub.integration;

import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.stereotype.Component;

@Component
public class IntegrationPauser {

    private final AtomicBoolean areIntegrationsManuallyPaused = new AtomicBoolean();

    public boolean areIntegrationsPaused() {
        return areIntegrationsManuallyPaused.get();
    }

    public void setIntegrationsPaused(boolean shouldBePaused) {
        areIntegrationsManuallyPaused.set(shouldBePaused);
    }
}
