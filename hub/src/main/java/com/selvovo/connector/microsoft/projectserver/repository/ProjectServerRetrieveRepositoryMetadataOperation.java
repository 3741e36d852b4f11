/*
 * Reports repository metadata, of which only the version is filled in here. The current repository
 * state is read from the injected provider. The entry stored under the SharePoint VERSION key is
 * taken, and its version is copied into a new metadata builder.
 */
package com.selvovo.connector.microsoft.projectserver.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RepositoryMetadataBuilder;
import com.selvovo.connector.microsoft.authentication.SharePointApplicationVersion;
import com.selvovo.connector.microsoft.authentication.SharePointRepositoryStateOperation;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.NonNull;

public class ProjectServerRetrieveRepositoryMetadataOperation extends RetrieveRepositoryMetadataOperation {
    @Inject
    private RepositoryStateProvider stateProvider;

    @Override
    @NonNull
    protected RepositoryMetadata retrieveMetadata(@NonNull ArtifactRepository repository) {
        RepositoryMetadataBuilder builder = newBuilder();
        // The state must already hold a VERSION entry, because getVersion is called on the result
        // directly.
        builder.setVersion(stateProvider.get().get(
                SharePointRepositoryStateOperation.VERSION).getVersion());
        return builder.create();
    }
}
