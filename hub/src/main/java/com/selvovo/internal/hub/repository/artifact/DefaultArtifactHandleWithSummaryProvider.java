/*
 * Supplies the handle with summary for an artifact handle. A stored entry from the storage service
 * is used when present. Otherwise one is built from the artifact and stored temporarily so later
 * calls find it. Building fetches only the formatted id, summary and location fields, then
 * converts the artifact through the element handle provider. Both providers are Provider-wrapped
 * and resolved on each use.
 */
package com.selvovo.internal.hub.repository.artifact;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Throwables;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryElementHandleProvider;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryStorageService;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.hub.repository.exception.InvalidArtifactEventException;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class DefaultArtifactHandleWithSummaryProvider implements ArtifactHandleWithSummaryProvider {

    private final Provider<ArtifactProvider> artifactProvider;
    private final ArtifactHandleWithSummaryStorageService artifactHandleWithSummaryStorageService;
    private final Provider<ArtifactHandleWithSummaryElementHandleProvider> artifactHandleWithSummaryElementHandleProvider;

    @Inject
    public DefaultArtifactHandleWithSummaryProvider(Provider<ArtifactProvider> artifactProvider,
            ArtifactHandleWithSummaryStorageService artifactHandleWithSummaryStorageService,
            Provider<ArtifactHandleWithSummaryElementHandleProvider> artifactHandleWithSummaryElementHandleProvider) {
        this.artifactProvider = checkNotNull(artifactProvider);
        this.artifactHandleWithSummaryStorageService = checkNotNull(artifactHandleWithSummaryStorageService);
        this.artifactHandleWithSummaryElementHandleProvider = checkNotNull(artifactHandleWithSummaryElementHandleProvider);
    }

    /**
     * @throws ArtifactNotFoundException
     *             if {@link ArtifactHandleWithSummary} could not be retrieved
     */
    @Override
    public ArtifactHandleWithSummary getHandleWithSummary(ArtifactHandle handle) {
        // The supplier runs only when storage has no entry, so a stored entry never triggers an
        // artifact fetch.
        return artifactHandleWithSummaryStorageService.retrieve(handle).orElseGet(() -> {
            ArtifactHandleWithSummary handleWithSummary = createHandleWithSummaryFromArtifact(handle);
            // The entry is stored only after creation succeeds, so a failed retrieval leaves
            // nothing in storage.
            artifactHandleWithSummaryStorageService.storeTemporarily(handleWithSummary);
            return handleWithSummary;
        });
    }

    private ArtifactHandleWithSummary createHandleWithSummaryFromArtifact(ArtifactHandle handle) {
        try {
            // The profile is limited to these three standard fields, which keeps the fetch smaller
            // than a full artifact retrieval.
            Artifact artifact = artifactProvider.get().retrieveArtifactWithStandardFields(handle,
                    StandardFields.FORMATTED_ID, StandardFields.SUMMARY, StandardFields.LOCATION);
            return artifactHandleWithSummaryElementHandleProvider.get().getId(artifact);
        } catch (InvalidArtifactEventException e) {
            // getCausalChain starts with e itself, so the first ArtifactNotFoundException anywhere
            // in the chain is rethrown unchanged. For example, DefaultArtifactProvider wraps a
            // not-found error in InvalidArtifactEventException with the original as cause, and the
            // caller receives that original. If the chain holds none, a new exception wrapping e
            // is thrown. Because this method declares no throws clause, ArtifactNotFoundException
            // must be unchecked.
            throw Throwables.getCausalChain(e)
                    .stream()
                    .filter(ex -> ex instanceof ArtifactNotFoundException)
                    .map(ex -> (ArtifactNotFoundException) ex)
                    .findFirst()
                    .orElseGet(
                            () -> new ArtifactNotFoundException(
                                    "Could not create the handle with summary as the artifact was not found.", e));
        }
    }
}
