/*
 * Converts an artifact change into its REST form. Source and target artifacts go through the
 * handle-with-summary converter. The change type is passed through unchanged, and any description
 * goes through ArtifactChangeDescriptionConverter. The source artifact and the description are
 * optional and become null when absent; the target is always converted.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.services.rest.model.RestArtifactChange;
import com.selvovo.services.rest.model.RestArtifactChangeDescription;
import com.selvovo.services.rest.model.api.RestArtifactHandleWithSummary;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactChangeConverter {

    private final ArtifactHandleWithSummaryToRestArtifactHandleConverter artifactHandleWithSummaryConverter;
    private final ArtifactChangeDescriptionConverter changeDescriptionConverter;

    @Inject
    ArtifactChangeConverter(ArtifactHandleWithSummaryToRestArtifactHandleConverter artifactHandleWithSummaryConverter,
                            ArtifactChangeDescriptionConverter changeDescriptionConverter) {
        // Guava's checkNotNull makes construction fail with NullPointerException if either
        // converter is missing, instead of failing on the first conversion.
        this.artifactHandleWithSummaryConverter = Preconditions.checkNotNull(artifactHandleWithSummaryConverter);
        this.changeDescriptionConverter = Preconditions.checkNotNull(changeDescriptionConverter);
    }

    public RestArtifactChange toRest(ArtifactChange artifactChange) {
        // Only the source is optional; getTargetArtifact is handed to the converter directly.
        RestArtifactHandleWithSummary restSource = artifactChange.getSourceArtifact().map(this::toRestHandle).orElse(null);
        RestArtifactHandleWithSummary restTarget = toRestHandle(artifactChange.getTargetArtifact());

        return new RestArtifactChange(restSource,
                restTarget,
                artifactChange.getType(),
                changeDescriptionOf(artifactChange));
    }

    /**
     * Returns null when the change has no description, which keeps the REST field empty.
     */
    private RestArtifactChangeDescription changeDescriptionOf(ArtifactChange artifactChange) {
        return artifactChange.getDescription()
                .map(changeDescriptionConverter::toRest)
                .orElse(null);
    }

    private RestArtifactHandleWithSummary toRestHandle(ArtifactHandleWithSummary source) {
        return artifactHandleWithSummaryConverter.toRestArtifactHandle(source);
    }
}
