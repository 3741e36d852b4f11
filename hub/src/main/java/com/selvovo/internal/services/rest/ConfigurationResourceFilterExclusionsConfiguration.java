/*
 * Registers a bean that exempts GET requests under the configuration web service's base path from
 * the ETag resource filter; it reads that class's BASE_PATH, so moving the path moves the
 * exemption.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.services.rest.filters.HubResourceFilterKind;
import com.selvovo.services.rest.filters.ResourceFilterExclusion;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;

@Configuration
public class ConfigurationResourceFilterExclusionsConfiguration {

	@Bean
	ResourceFilterExclusion configurationWebServiceStreamingGet() {
		return new ResourceFilterExclusion(HubResourceFilterKind.ETAG, HttpMethod.GET,
				ConfigurationWebService.BASE_PATH);
	}
}
