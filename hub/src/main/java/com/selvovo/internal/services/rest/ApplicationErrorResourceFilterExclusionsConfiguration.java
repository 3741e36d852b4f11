/*
 * Declares a bean that exempts GET requests on the application error export path from the ETag
 * kind of resource filter.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.services.rest.filters.HubResourceFilterKind;
import com.selvovo.services.rest.filters.ResourceFilterExclusion;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;

@Configuration
public class ApplicationErrorResourceFilterExclusionsConfiguration {
    @Bean
    ResourceFilterExclusion applicationErrorWebServiceExport() {
        // The exemption only applies to a GET request on exactly this path.
        return new ResourceFilterExclusion(HubResourceFilterKind.ETAG, HttpMethod.GET,
                "/api/errors/export");
    }
}
