/*
 * Chooses how a list-valued link field is rewritten. When isOverwrite is true, the overwrite
 * transformation handles it; otherwise the update transformation does. All other arguments are
 * passed through unchanged, and the chosen strategy's result is returned as is. Both strategies
 * must be supplied non-null at construction.
 */
package com.selvovo.internal.hub.sync.links;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class MultiLinkTransform {

    private final UpdateMultiLinkTransformation updateTransformation;
    private final OverwriteMultiLinkTransformation overwriteTransformation;

    @Inject
    MultiLinkTransform(final UpdateMultiLinkTransformation updateTransformation,
            final OverwriteMultiLinkTransformation overwriteTransformation) {
        this.updateTransformation = checkNotNull(updateTransformation);
        this.overwriteTransformation = checkNotNull(overwriteTransformation);
    }

    MultiLinkTransformation.MultiLinkTransformResult transform(
            final Integration integration,
            final CollectionPair collectionPair,
            final boolean isOverwrite,
            final Optional<LogicalArtifact> previousLogicalArtifact,
            final Optional<LogicalArtifactDelta> additionalDeltaToApply,
            final LogicalArtifact logicalArtifact, final Field<List<ArtifactLink>> logicalArtifactField,
            final ArtifactRepositoryHandle targetRepository, final Optional<Field<?>> targetField,
            final Optional<Entity> targetArtifact) {
        // In LogicalArtifactLinkTransform, this flag is fieldFlow.hasOverwrite for the source
        // field, so the field-flow configuration decides which strategy runs.
        if (isOverwrite) {
            return overwriteTransformation.transform(integration, collectionPair, previousLogicalArtifact,
                    additionalDeltaToApply, logicalArtifact, logicalArtifactField,
                    targetRepository, targetField, targetArtifact);
        } else {
            return updateTransformation.transform(integration, collectionPair, previousLogicalArtifact,
                    additionalDeltaToApply, logicalArtifact, logicalArtifactField,
                    targetRepository, targetField, targetArtifact);
        }
    }

}
