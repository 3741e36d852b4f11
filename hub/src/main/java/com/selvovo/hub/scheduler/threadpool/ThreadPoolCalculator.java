package com.selvovo.hub.scheduler.threadpool;

import com.selvovo.hub.HubInitializationState;
import com.selvovo.hub.configuration.exceptions.ConfigurationUnavailableException;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.scheduler.threadpool.ThreadPoolCalculatorFactory.PoolType;
import com.selvovo.hub.settings.HubSettings;
import com.selvovo.hub.settings.HubSettingsFields;

import java.util.Optional;

import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calculates an appropriate thread pool size given the system's state and configuration.
 * 
 */
public class ThreadPoolCalculator {
    private final long maxThreadsPerCore;
    private final long minThreads;
    private final HubInitializationState hubInitializationState;
    private final Provider<HubSettings> settings;
    private final Provider<IntegrationService> integrationServiceProvider;
    private final PoolType poolType;
    private final ThreadPoolSizeOverrideService overrideService;
    private final Logger logger;

    /**
     * Construct a thread pool calculator. Note that this is not a managed Spring bean, and should not be thought of
     * as such. Instead, {@link ThreadPoolCalculatorFactory} is the proper way to create an instance.
     */
    public ThreadPoolCalculator(
            HubInitializationState hubInitializationState, 
            Provider<HubSettings> settings,
            Provider<IntegrationService> integrationServiceProvider, 
            ThreadPoolSizeOverrideService overrideService, 
            long maxThreadsPerCore,
            long minThreads, 
            PoolType poolType) {
        this.hubInitializationState = hubInitializationState;
        this.settings = settings;
        this.integrationServiceProvider = integrationServiceProvider;
        this.maxThreadsPerCore = maxThreadsPerCore;
        this.minThreads = minThreads;
        this.poolType = poolType;
        this.overrideService = overrideService;
        this.logger = LoggerFactory.getLogger(ThreadPoolCalculator.class);
    }

    /**
     * Calculates the appropriate thread pool size.
     * 
     * Thread pool size will default to the minimum thread count if no initialization has taken place. This
     * ensures we can at least
     * run the initialization task.
     * 
     * @return the pool size
     */
    public int calculatePoolSize() {
        int poolSize;
        
        // Can't compute pool size at this point, so just use the minimum thread pool size
        if (hubInitializationState.getState() == HubInitializationState.State.NOT_INITIALIZED) {
            // The minimum is used without consulting settings or integrations, so the
            // initialization task can still run.
            poolSize = (int) minThreads;
        } else {
            // The floor of 1 matters only on the override path, which skips withFloor; an override
            // of 0 still yields one thread. The long is cast to int unchecked.
            poolSize = (int) Math.max(1L, computePoolSize());
        }
        
        logger.info("Initializing thread pool {} with size {}.", poolType.name(), poolSize);
        return poolSize;
    }

    /**
     * Compute a pool size based on system state.
     * 
     * @return the computed pool size
     */
    private long computePoolSize() {
    	// An override replaces the computed size and skips the minimum floor.
    	final Optional<Long> poolSizeFromOverride = getPoolSizeFromOverrideService();
    	if (poolSizeFromOverride.isPresent()){
    		final PoolType processing = PoolType.PROCESSING;
    		// For processing, the override is capped by concurrency demand; with 3 enabled
    		// integrations at concurrency 2, an override of 20 becomes 6.
    		if (processing.equals(poolType)) {
				return Math.min(maxThreadsProcessingConcurrently(), poolSizeFromOverride.get());
			}
    		
    		return poolSizeFromOverride.get();    		
    	}
    	
        // Example: 4 cores at 10 per core gives 40, demand 3 times 2 gives 6, and a minimum of 10
        // raises the result to 10.
        return withFloor(Math.min(maxThreadsBasedOnProcessors(), maxThreadsProcessingConcurrently()));
    }

    /**
     * Enforces the thread floor.
     * 
     * @param poolSize
     *            the poolSize to floor
     * @return the floored pool size
     */
    private long withFloor(long poolSize) {
        return Math.max(minThreads, poolSize);
    }

    /**
     * The maximum threads that can process integrations concurrently.
     * 
     * @return the number of threads
     */
    private long maxThreadsProcessingConcurrently() {
        // This is 0 when no integrations are enabled or the integration service is unavailable.
        return integrationMaxConcurrency() * enabledIntegrationCount();
    }

    /**
     * The configured per/integration maximum concurrency.
     * 
     * @return the maximum concurrency per integration
     */
    long integrationMaxConcurrency() {
        // Settings are read through the provider on every call, so the current value is used at
        // calculation time.
        return settings.get().getAttributeChecked(
                HubSettingsFields.INTEGRATION_MAXIMUM_CONCURRENCY);
    }

    /**
     * Number of integrations enabled.
     * 
     * Considers the number of enabled integrations only. Does not consider whether an integration is configured or not.
     * 
     * @return 0 if the integration service is unavailable.
     */
    long enabledIntegrationCount() {
        try {
            return integrationServiceProvider.get().list().stream()
                    .filter(integration -> integration.isEnabled())
                    .count();
        } catch (ConfigurationUnavailableException e){
            return 0;
        }
    }

    /**
     * Determines an appropriate number of threads based on the number of processors available.
     * 
     * @return the max thread count based on processors
     */
    long maxThreadsBasedOnProcessors() {
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        // Guards against a reported count below 1 so the per-core multiplier always applies at
        // least once.
        return Math.max(1, availableProcessors)
                * maxThreadsPerCore;
    }

	private Optional<Long> getPoolSizeFromOverrideService() {
		// Only the two known pool types have an override; any other type gets none.
		if (PoolType.PROCESSING.equals(poolType)){
			return this.overrideService.getOverride().getProcessingThreads();
		} else if (PoolType.CHANGE_DETECTION.equals(poolType)){
			return this.overrideService.getOverride().getChangeDetectionThreads();
		}
		
		// For other pool types, there is no override.
		return Optional.empty();
	}
}
