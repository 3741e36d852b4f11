/*
 * Converts an artifact handle that carries a summary into its REST form. The formatted id, label
 * and location come from the summary handle, and the identifier values come from the inherited
 * toMap applied to the wrapped artifact handle. The repository URL is looked up separately through
 * the repository registry, and is left null when that repository cannot be found, so a missing
 * repository never fails the whole conversion.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.services.rest.model.api.RestArtifactHandleWithSummary;

import java.net.URI;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Primary
@Component
public class ArtifactHandleWithSummaryToRestArtifactHandleConverter extends
        ElementHandleToRestObjectConverter<ArtifactHandleWithSummary> {
    /**
     * Registry used only to resolve the owning repository of a handle when filling in the
     * repository URL.
     */
    private final ArtifactRepositoryRegistry repositoryRegistry;

    @Inject
    ArtifactHandleWithSummaryToRestArtifactHandleConverter(ArtifactRepositoryRegistry repositoryRegistry,
            EntityValueTransformationRegistryProvider transformationRegistryProvider,
            ElementHandleResolverService handleResolver) {
        super(handleResolver, transformationRegistryProvider);
        // Fails at construction with a NullPointerException rather than later during a lookup.
        this.repositoryRegistry = Preconditions.checkNotNull(repositoryRegistry);
    }

    public RestArtifactHandleWithSummary toRestArtifactHandle(ArtifactHandleWithSummary handle) {
        Map<String, String> identifierValues = toMap(handle.getArtifactHandle());
        // The location may be null, in which case the REST object receives null instead of a
        // string.
        URI uri = handle.getLocation();
        return new RestArtifactHandleWithSummary(handle.getFormattedId(), uri == null ? null : uri.toString(),
                repositoryUrl(handle.getArtifactHandle()), handle.getLabel(), identifierValues);
    }

    /** @return retrieve the repository-url for the given artifact.  This attribute is optional. */
    @Nullable
    String repositoryUrl(ArtifactHandle artifactHandle) {
        try {
            // A NotFoundException from this lookup or from the attribute read below is turned into
            // a null URL by the catch block.
            ArtifactRepository repository = repositoryRegistry.retrieve(artifactHandle.getRepositoryHandle());
            return repository.getAttributeChecked(StandardFields.LOCATION, URI.class).toString();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
