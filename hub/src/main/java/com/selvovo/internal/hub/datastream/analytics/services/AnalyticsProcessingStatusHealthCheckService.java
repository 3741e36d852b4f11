package com.selvovo.internal.hub.datastream.analytics.services;

import com.selvovo.services.integration.ProcessingStatusHealthCheckService;

import org.springframework.stereotype.Component;

/**
 * Because this always returns false, the processing-status health check never runs for analytics
 * integrations.
 */
@Component
public class AnalyticsProcessingStatusHealthCheckService implements ProcessingStatusHealthCheckService {

	@Override
	public boolean shouldRunHealthCheck() {
		// health checks are disabled for this integration style
		return false;
	}

}
