/*
 * Registers an exclusion so the ETAG resource filter does not apply to GET requests on the
 * association export path.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.services.rest.filters.HubResourceFilterKind;
import com.selvovo.services.rest.filters.ResourceFilterExclusion;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;

@Configuration
public class ArtifactAssociationResourceFilterExclusionsConfiguration {

    @Bean
    ResourceFilterExclusion artifactAssociationExport() {
        // The path is built from the export service's constants, so it follows any change to
        // BASE_PATH or EXPORT_PATH.
        return new ResourceFilterExclusion(HubResourceFilterKind.ETAG, HttpMethod.GET,
                ArtifactAssociationExportWebService.BASE_PATH + ArtifactAssociationExportWebService.EXPORT_PATH);
    }
}
