/*
 * Fetches artifacts from the artifact service of the handle's repository. The public methods
 * differ only in how the ArtifactProfile is built: all fields, chosen standard fields, or a list
 * of fields. Each of them leads into retrieveArtifactWithProfile. That method locates the service,
 * lets the caller's function configure a fresh profile builder from it, and retrieves the
 * artifact. Not-found failures become InvalidArtifactEventException with the original exception
 * kept as cause.
 */
package com.selvovo.internal.hub.repository.artifact;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.partial.AllowListArtifactProfileBuilder;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.partial.ArtifactProfileBuilder;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.repository.exception.InvalidArtifactEventException;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultArtifactProvider implements ArtifactProvider {

    /**
     * The field is package-visible rather than private, so code in the same package can reach the
     * locator directly.
     */
    final ArtifactServiceLocator artifactServiceLocator;

    @Inject
    public DefaultArtifactProvider(ArtifactServiceLocator artifactServiceLocator) {
        this.artifactServiceLocator = checkNotNull(artifactServiceLocator);
    }

    /**
     * @throws InvalidArtifactEventException
     *             if the artifact no longer exists or could not be found
     */
    @Override
    public Artifact retrieveArtifact(ArtifactHandle artifactHandle) throws InvalidArtifactEventException {
        checkArtifactHandle(artifactHandle);
        // The all-fields profile asks the service for every field of the artifact.
        return retrieveArtifactWithProfile(artifactHandle, builder -> builder.allFields().create());
    }

    @Override
    public Artifact retrieveArtifactWithStandardFields(ArtifactHandle artifactHandle, StandardField... standardFields)
            throws InvalidArtifactEventException {
        checkArtifactHandle(artifactHandle);
        checkNotNull(standardFields, "Must provide standardFields");
        // Null fields fail with NullPointerException and an empty array fails with
        // IllegalArgumentException, both before any service lookup.
        checkArgument(standardFields.length > 0, "standardFields must not be empty");
        return retrieveArtifactWithProfile(artifactHandle, builder -> {
            AllowListArtifactProfileBuilder profileBuilder = builder.asAllowList();
            // Each given standard field is added to an allow-list profile.
            Arrays.stream(standardFields).forEach(profileBuilder::include);
            return profileBuilder.create();
        });
    }

    @Override
    public Artifact retrieveArtifactWithFields(ArtifactHandle artifactHandle, List<Field<?>> fields) {
        // Unlike the standard-field variant, an empty list is not rejected here, and the handle
        // check is written inline rather than through checkArtifactHandle.
        checkNotNull(artifactHandle, "must provide artifactHandle");
        checkNotNull(fields, "must provide fields");
        return retrieveArtifactWithProfile(artifactHandle, builder -> {
            return builder.asAllowList().include(fields).create();
        });
    }

    @Override
    public Artifact retrieveArtifactWithProfile(ArtifactHandle artifactHandle,
            Function<ArtifactProfileBuilder, ArtifactProfile> profileProvider) {
        checkArtifactHandle(artifactHandle);
        checkNotNull(profileProvider, "Must provide a profileProvider");
        // The service is located inside the callable, so a NotFoundException from the repository
        // lookup is translated the same way as one from the retrieval.
        return executeRetrieveWithErrorHandling(artifactHandle, () -> {
            ArtifactService artifactService = artifactServiceLocator
                    .getArtifactService(artifactHandle.getRepositoryHandle());
            ArtifactProfileBuilder profileBuilder = artifactService.newArtifactProfileBuilder();
            // The caller's function gets a builder from the same service that then performs the
            // retrieval, so the profile matches that service.
            ArtifactProfile profile = profileProvider.apply(profileBuilder);
            return artifactService.retrieveArtifact(artifactHandle, profile);
        });

    }

    private Artifact executeRetrieveWithErrorHandling(ArtifactHandle artifactHandleToRetrieve,
            Callable<Artifact> retrieveArtifactCallable) {
        return CheckedExecutor.call(() -> {
            try {
                return retrieveArtifactCallable.call();
            } catch (ArtifactNotFoundException e) {
                throw new InvalidArtifactEventException(
                        MessageFormat.format("Artifact {0} no longer exists", artifactHandleToRetrieve), e);
            } catch (NotFoundException e) {
                throw new InvalidArtifactEventException(e.getMessage(), e);
            }
        });

    }

    private void checkArtifactHandle(ArtifactHandle artifactHandle) {
        checkNotNull(artifactHandle, "Must provide an artifactHandle");
    }
}
