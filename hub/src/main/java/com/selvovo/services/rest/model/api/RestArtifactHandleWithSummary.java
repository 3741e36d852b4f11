/*
 * Immutable summary of a repository artifact for the REST API: a display id, optional URLs and
 * label, and the field values that identify the artifact. The constructor requires formattedId and
 * identifierValues to be non-null and allows url, repositoryUrl and label to be null. It copies
 * the identifier map, so later changes by the caller do not reach it.
 * RestArtifactHandleWithDetails builds on this class by passing a summary's values back through
 * this constructor.
 */
package com.selvovo.services.rest.model.api;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Provides artifact details.
 * 
 */
@Schema(name = "ArtifactHandle", description = "Provides artifact details.")
public class RestArtifactHandleWithSummary {

    @Schema(description = "The id commonly displayed in the repository to identify the artifact. "
            + " The formattedId is usually not sufficient to uniquely identify an artifact.",
            required = true)
    private final String formattedId;

    @Schema(description = "The URL used to access the artifact.")
    @Nullable
    private final String url;

    @Schema(description = "The URL used to access the repository of the artifact.")
    @Nullable
    private final String repositoryUrl;

    @Schema(description = "A label which provides a short description of the artifact, usually corresponding to the artifact summary or artifact name.")
    @Nullable
    private final String label;

    @Schema(description = "A map of values by field identifier used to compose a unique identifier of the artifact within the repository.",
            required = true)
    private final Map<String, String> identifierValues;

    public RestArtifactHandleWithSummary(String formattedId, @Nullable String url, @Nullable String repositoryUrl,
            @Nullable String label, Map<String, String> identifierValues) {
        super();
        this.formattedId = Preconditions.checkNotNull(formattedId);
        this.url = url;
        this.repositoryUrl = repositoryUrl;
        this.label = label;
        // ImmutableMap.copyOf keeps the iteration order of the source map and makes
        // getIdentifierValues return a map that rejects modification; a null key or value in the
        // map throws NullPointerException.
        this.identifierValues = ImmutableMap.copyOf(Preconditions.checkNotNull(identifierValues));
    }

    public String getFormattedId() {
        return formattedId;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Nullable
    public String getRepositoryUrl() {
        return repositoryUrl;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    public Map<String, String> getIdentifierValues() {
        return identifierValues;
    }

}
