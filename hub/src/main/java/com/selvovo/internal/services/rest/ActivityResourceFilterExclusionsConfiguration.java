/*
 * Declares a bean that exempts GET requests on the activity export path from the ETag kind of
 * resource filter.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.services.rest.filters.HubResourceFilterKind;
import com.selvovo.services.rest.filters.ResourceFilterExclusion;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;

@Configuration
public class ActivityResourceFilterExclusionsConfiguration {
	@Bean
	ResourceFilterExclusion activityWebServiceExport() {
		// This path must stay equal to ActivityWebService.BASE_PATH plus EXPORT_PATH for the
		// exemption to apply.
		return new ResourceFilterExclusion(HubResourceFilterKind.ETAG, HttpMethod.GET, "/api/activities/export");
	}
}
