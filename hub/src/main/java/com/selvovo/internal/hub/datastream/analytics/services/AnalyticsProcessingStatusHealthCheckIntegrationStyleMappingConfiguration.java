/*
 * Registers a bean that pairs the data stream integration style with its processing status health
 * check service, so that service decides on health checks for the style.
 */
package com.selvovo.internal.hub.datastream.analytics.services;

import com.selvovo.services.integration.ProcessingStatusHealthCheckIntegrationStyleMapping;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AnalyticsProcessingStatusHealthCheckIntegrationStyleMappingConfiguration {

	/**
	 * Spring injects the health check service component as the method parameter.
	 */
	@Bean
	public ProcessingStatusHealthCheckIntegrationStyleMapping analyticsProcessingStatusHealthCheckIntegrationStyleMapping(
			AnalyticsProcessingStatusHealthCheckService analyticsProcessingStatusHealthCheckService) {

		return new ProcessingStatusHealthCheckIntegrationStyleMapping(
				AnalyticsIntegrationStyleConfiguration.ANALYTICS_INTEGRATION_STYLE,
				analyticsProcessingStatusHealthCheckService);
	}

}
