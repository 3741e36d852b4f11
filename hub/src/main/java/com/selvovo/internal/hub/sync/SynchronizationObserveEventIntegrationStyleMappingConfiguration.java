/*
 * Links each synchronization integration style to the service class that generates observe events
 * for it, with one mapping bean per style. Time tracking uses its own generation service.
 * Containment and work item synchronization share SynchronizationObserveEventGenerationService.
 * The style objects are the constants from SynchronizationIntegrationStylesConfiguration.
 */
package com.selvovo.internal.hub.sync;

import com.selvovo.hub.sync.services.SynchronizationObserveEventGenerationService;
import com.selvovo.hub.sync.services.TimeTrackingObserveEventGenerationService;
import com.selvovo.services.artifact.event.ObserveEventIntegrationStyleMapping;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SynchronizationObserveEventIntegrationStyleMappingConfiguration {

	@Bean
	public ObserveEventIntegrationStyleMapping timeTrackingIntegrationStyleEventGenerationServiceMapping() {
		return new ObserveEventIntegrationStyleMapping(SynchronizationIntegrationStylesConfiguration.TIME_TRACKING_INTEGRATION_STYLE, TimeTrackingObserveEventGenerationService.class);
	}
	
	@Bean
	public ObserveEventIntegrationStyleMapping containmentSynchronizationIntegrationStyleEventGenerationServiceMapping() {
		// Containment reuses the synchronization event service; only the style constant differs
		// from the work item mapping below, so both styles produce events the same way.
		return new ObserveEventIntegrationStyleMapping(SynchronizationIntegrationStylesConfiguration.CONTAINMENT_SYNCHRONIZATION_INTEGRATION_STYLE, SynchronizationObserveEventGenerationService.class);
	}
	
	@Bean
	public ObserveEventIntegrationStyleMapping workItemSynchronizationIntegrationStyleEventGenerationServiceMapping() {
		return new ObserveEventIntegrationStyleMapping(SynchronizationIntegrationStylesConfiguration.WORK_ITEM_SYNCHRONIZATION_INTEGRATION_STYLE, SynchronizationObserveEventGenerationService.class);
	}

}
