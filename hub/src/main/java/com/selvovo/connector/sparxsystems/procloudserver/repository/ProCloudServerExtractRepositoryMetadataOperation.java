/*
 * Turns the OSLC publisher details of a ProCloud Server service provider into a single
 * comma-separated summary line. It returns an empty string when the provider, its dc-terms
 * publisher or its OSLC publisher is missing.
 */
package com.selvovo.connector.sparxsystems.procloudserver.repository;

import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerDcTermsPublisher;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerOslcPublisher;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerServiceProvider;

import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerExtractRepositoryMetadataOperation {

    String extractMetadataFromServiceProvider(@Nullable ProCloudServerServiceProvider provider) {
        if (provider == null) {
            return "";
        }

        ProCloudServerOslcPublisher oslcPublisher = getOslcPublisherFromServiceProvider(provider);
        if (oslcPublisher == null) {
            return "";
        }

        // The fields appear in this fixed order, each as a label and value pair, and string
        // concatenation renders a null getter result as the word null.
        return String.join(", ", "OSLC Version: " + oslcPublisher.getOslcVersion(),
            "Read-Only Connection: " + oslcPublisher.getReadOnlyConnection(),
            "Security Enabled: " + oslcPublisher.getSecurityEnabled(), "Model: " + oslcPublisher.getModel(),
            "Server Edition: " + oslcPublisher.getServerEdition(), "Server Expiry Date: " + oslcPublisher.getExpiryDate());
    }

    @Nullable
    private ProCloudServerOslcPublisher getOslcPublisherFromServiceProvider(ProCloudServerServiceProvider provider) {
        ProCloudServerDcTermsPublisher dcTermsPublisher = provider.getDcTermsPublisher();
        if (dcTermsPublisher == null) {
            return null;
        }

        return dcTermsPublisher.getOslcPublisher();
    }
}
