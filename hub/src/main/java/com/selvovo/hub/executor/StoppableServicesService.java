package com.selvovo.hub.executor;

public interface StoppableServicesService {
    /**
     * Stops all registered services and waits for them to finish.
     */
    void stopAndWait();
}
