/*
 * Resolves a task reference into an artifact link by passing its target id, the REST client and a
 * fresh artifact handle builder to HpPpmArtifactLinkCreator, which builds the link.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.hp.ppm.model.HpPpmTaskReference;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts HpPpmTaskReference instances to ArtifactLink instances pointing at the reference's target.
 */
class HpPpmTaskReferenceToArtifactLinkConverter implements ToEntityValueConverter<HpPpmTaskReference, ArtifactLink> {
    @Inject
    private RestClient restClient;

    @Inject
    private ArtifactHandleBuilder artifactHandleBuilder;

    @Override
    @Nullable
    public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, HpPpmTaskReference value) {
        // A new creator and an empty handle builder are made on every call. Whatever the creator
        // returns, null included, is passed back unchanged, which the @Nullable result allows.
        return new HpPpmArtifactLinkCreator().createArtifactLink(restClient, artifactHandleBuilder.newEmptyBuilder(), value.getTargetId());
    }
}
