/*
 * Contributes one JSON file per registered repository to a zip, under the repository-metadata
 * folder. getSources builds the entry list eagerly, computing only the file names. Fetching the
 * metadata is deferred to a supplier that runs when the entry is read. That supplier consults the
 * shared UnavailableRepositoryTracker first. When a connector call fails, it marks the repository
 * unavailable in the tracker, so later reads with that tracker skip the connection. Output goes
 * through a Gson instance that uses RepositoryMetadataFieldNameTypeAdaptor for the metadata part.
 */
package com.selvovo.internal.hub.repository;

import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.hub.applicationstate.StringZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSourceContributorWithRepository;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.repository.exception.RepositoryConnectionDisabledException;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class RepositoryMetadataZipEntryStreamSourceContributor extends ZipEntryStreamSourceContributorWithRepository {

    private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
    private final ArtifactServiceLocator artifactServiceLocator;
    private static final String FOLDER_NAME = "repository-metadata";

    private final Gson gson;

    @Inject
    public RepositoryMetadataZipEntryStreamSourceContributor(ArtifactRepositoryRegistry artifactRepositoryRegistry,
            ArtifactServiceLocator artifactServiceLocator) {
        this.artifactRepositoryRegistry = artifactRepositoryRegistry;
        this.artifactServiceLocator = artifactServiceLocator;
        gson = new GsonBuilder()
                .disableHtmlEscaping()
                .setPrettyPrinting()
                .registerTypeAdapter(RepositoryMetadata.class, new RepositoryMetadataFieldNameTypeAdaptor())
                .create();
    }

    @Override
    public List<ZipEntryStreamSource> getSources(UnavailableRepositoryTracker repositoryTracker) {

        // The parallel stream only speeds up building the entries and their file names; no
        // metadata is fetched here. The collector keeps the registry's list order.
        return artifactRepositoryRegistry
                .list()
                .stream()
                .parallel()
                .<ZipEntryStreamSource>map(repository -> new StringZipEntryStreamSource(
                        FOLDER_NAME,
                        formatFileName(repository),
                        () -> getSerializedRepositoryMetaDataEntry(repositoryTracker, repository)
                ))
                .collect(ImmutableList.toImmutableList());
    }

    private String formatFileName(ArtifactRepository repository) {
        // An unlabeled repository falls back to its location, read with getAttributeChecked.
        String label = Optional.ofNullable(repository.getLabel())
                .orElse("unlabeled-repository-" + repository.getAttributeChecked(RepositoryFields.LOCATION));
        // Locale.ENGLISH keeps lowercasing independent of the default locale. Every character
        // other than ASCII letters, digits and hyphens becomes a hyphen. For example, "My Repo
        // (Prod)" becomes "my-repo--prod-.json".
        return label
                .toLowerCase(Locale.ENGLISH)
                .replaceAll("[^a-zA-Z0-9\\-]", "-")
                + ".json";

    }

    private String getSerializedRepositoryMetaDataEntry(UnavailableRepositoryTracker repositoryTracker,
            ArtifactRepository repository) {
        // The entry holds this plain text instead of JSON, which avoids contacting a repository
        // already known to be down.
        if (!repositoryTracker.isRepositoryAvailable(repository.toHandle())) {
            return "repository unavailable";
        }
        try {
            ArtifactService artifactService =
                    artifactServiceLocator.getArtifactService(repository.toHandle());
            RepositoryMetadata metadata =
                    artifactService.getConnector().getRepositoryService(repository).retrieveRepositoryMetadata();
            RepositoryMetadataEntry repositoryMetadataEntry =
                    setRepositoryMetadataEntry(artifactService, metadata, repository.getLabel());
            return gson.toJson(repositoryMetadataEntry);

        } catch (ConnectorException | IllegalArgumentException | RepositoryConnectionDisabledException e) {
            // Only these three exception types mark the repository unavailable and yield the
            // placeholder text. Any other exception propagates out of the supplier.
            repositoryTracker.addUnavailableRepository(repository.toHandle());
            return "repository unavailable";
        }
    }

    /**
     * The connector kind comes from the artifact service's connector, not from the repository
     * object.
     */
    private RepositoryMetadataEntry setRepositoryMetadataEntry(ArtifactService artifactService,
            RepositoryMetadata metadata, @Nullable String repositoryLabel) {

        return new RepositoryMetadataEntry(repositoryLabel, artifactService.getConnector().getKind(), metadata);
    }
}
