/*
 * Supplies the processing lifecycle for the data stream style, wiring each new lifecycle to an
 * analytics integration sink.
 */
package com.selvovo.internal.hub.datastream.analytics.services;

import com.selvovo.hub.integration.IntegrationServiceLifecycle;
import com.selvovo.hub.integration.IntegrationServiceLifecycleFactory;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.services.integration.IntegrationProcessingServiceLifecycle;
import com.selvovo.services.integration.IntegrationSink;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class AnalyticsLifecycleFactory implements IntegrationServiceLifecycleFactory {

	/**
	 * Holds a provider rather than a sink, so a sink is obtained only when a lifecycle is created.
	 */
	private final Provider<AnalyticsIntegrationSink> sink;

	@Inject
	AnalyticsLifecycleFactory(Provider<AnalyticsIntegrationSink> sink) {
		this.sink = sink;
	}

	@Override
	public IntegrationServiceLifecycle createLifecycle(IntegrationStyle style) {
		// The sink is fetched from the provider on every call and cast to the IntegrationSink type
		// that the lifecycle constructor takes.
		return new IntegrationProcessingServiceLifecycle(style, (IntegrationSink) sink.get());
	}

}
