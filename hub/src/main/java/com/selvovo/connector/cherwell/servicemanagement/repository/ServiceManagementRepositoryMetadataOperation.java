/*
 * Builds repository metadata from values the state-retrieval operation stored in repository state.
 * It sets the timezone offset as text, the server version, and the API version wrapped in a short
 * label.
 */
package com.selvovo.connector.cherwell.servicemanagement.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RepositoryMetadataBuilder;

import java.text.MessageFormat;

import javax.inject.Inject;

public class ServiceManagementRepositoryMetadataOperation extends RetrieveRepositoryMetadataOperation {

    @Inject
    private RepositoryStateProvider provider;

    @Override
    protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
        RepositoryMetadataBuilder metadataBuilder = newBuilder();
        // ZoneOffset.toString renders a zero offset as "Z" and others in forms such as "+05:30". A
        // stored "+0" therefore appears as "Z".
        metadataBuilder
                .setTimezone(ServiceManagementRetrieveRepositoryStateOperation.getTimezoneOffset(provider).toString());

        metadataBuilder.setVersion(ServiceManagementRetrieveRepositoryStateOperation.getRepositoryVersion(provider));
        // If no API version is stored, the label reads "API version: " followed by an empty value.
        metadataBuilder.setAdditionalMetadata(MessageFormat.format("API version: {0}",
                ServiceManagementRetrieveRepositoryStateOperation.getApiVersion(provider)));

        return metadataBuilder.create();
    }

}
