/*
 * Registers a Spring bean that excludes GET requests on the configuration-history endpoint from
 * the hub's ETAG resource filter.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.services.rest.filters.HubResourceFilterKind;
import com.selvovo.services.rest.filters.ResourceFilterExclusion;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;

@Configuration
public class ConfigurationHistoryResourceFilterExclusionsConfiguration {
	
	@Bean
	ResourceFilterExclusion configurationHistoryWebServiceStreaming() {
		// The exclusion names one HTTP method and one path, so other methods on this path are not
		// covered by it.
		return new ResourceFilterExclusion(HubResourceFilterKind.ETAG, HttpMethod.GET, "/api/configuration-history");
	}
}
