package com.selvovo.hub.scheduler.threadpool;

import com.selvovo.hub.HubInitializationState;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.settings.HubSettings;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

/**
 * Constructs {@link ThreadPoolCalculator} after injecting system dependencies.
 * 
 */
@Component
public class ThreadPoolCalculatorFactory {
    /**
     * Shared dependencies given to every calculator this factory creates.
     */
    private final HubInitializationState hubInitializationState;
    private final Provider<HubSettings> settings;
    private final Provider<IntegrationService> integrationServiceProvider;
    private final ThreadPoolSizeOverrideService overrideService;
    
    /**
     * Selects which override value a calculator reads; PROCESSING also caps the override by
     * concurrency demand.
     */
    public enum PoolType { PROCESSING, CHANGE_DETECTION }
    
    @Inject
    public ThreadPoolCalculatorFactory(
            HubInitializationState hubInitializationState,
            Provider<HubSettings> settings,
            Provider<IntegrationService> integrationServiceProvider,
            ThreadPoolSizeOverrideService overrideService) {
        this.hubInitializationState = hubInitializationState;
        this.settings = settings;
        this.integrationServiceProvider = integrationServiceProvider;
        this.overrideService = overrideService;
    }
    
    /**
     * Create a {@link ThreadPoolCalculator}.
     * 
     * @param maxThreadsPerCore see {@link ThreadPoolCalculator#ThreadPoolCalculator(HubInitializationState, Provider, Provider, ThreadPoolSizeOverrideService, long, long, PoolType)}.
     * @param minThreads see {@link ThreadPoolCalculator#ThreadPoolCalculator(HubInitializationState, Provider, Provider, ThreadPoolSizeOverrideService, long, long, PoolType)}.
     * @param poolType see {@link ThreadPoolCalculator#ThreadPoolCalculator(HubInitializationState, Provider, Provider, ThreadPoolSizeOverrideService, long, long, PoolType)}.
     * @return a {@link ThreadPoolCalculator} object
     */
    public ThreadPoolCalculator create(
            long maxThreadsPerCore, 
            long minThreads, 
            PoolType poolType) {
        // Each call returns a new calculator; it reads its dependencies when calculatePoolSize
        // runs, not at creation.
        return new ThreadPoolCalculator(hubInitializationState, settings, integrationServiceProvider, overrideService, maxThreadsPerCore, minThreads, poolType);
    }
}
