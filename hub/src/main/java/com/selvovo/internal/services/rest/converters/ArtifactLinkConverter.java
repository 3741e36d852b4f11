/*
 * Converts artifact links by delegating to the handle converter: outward the link's target handle
 * becomes a REST handle, and inward the REST target is converted back within a given repository.
 * Both directions reject null arguments with a NullPointerException before converting.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.services.rest.model.RestArtifactLink;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Convert between {@link RestArtifactLink} and {@link ArtifactLink}
 */
@Component
public class ArtifactLinkConverter {

    /**
     * Does all of the actual handle conversion; this class only wraps and unwraps the link.
     */
    private final ArtifactHandleConverter handleConverter;

    @Inject
    public ArtifactLinkConverter(ArtifactHandleConverter handleConverter) {
        this.handleConverter = handleConverter;
    }

    public RestArtifactLink toRestArtifactLink(ArtifactLink artifactLink) {
        Preconditions.checkNotNull(artifactLink, "Must provide an artifact link");
        return new RestArtifactLink(handleConverter.toRestArtifactHandle(artifactLink.getTarget()));
    }

    public ArtifactLink toArtifactLink(RestArtifactLink restArtifactLink, ArtifactRepositoryHandle repositoryHandle) {
        Preconditions.checkNotNull(restArtifactLink, "Must provide a rest artifact link");
        Preconditions.checkNotNull(repositoryHandle, "Must provide a repository handle");
        // The repository handle is needed because the REST target alone does not carry enough to
        // rebuild the service handle.
        return ArtifactLink.create(handleConverter.toArtifactHandle(restArtifactLink.getTarget(), repositoryHandle));
    }

}
