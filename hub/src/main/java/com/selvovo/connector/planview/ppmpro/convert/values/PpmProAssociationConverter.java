/*
 * Turns a PPM Pro association into an artifact link pointing at the associated entity. The target
 * handle is built on the injected handle builder from the target's type option and target entity
 * id. A link created from a fresh link builder then wraps that handle.
 */
package com.selvovo.connector.planview.ppmpro.convert.values;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.ppmpro.model.PpmProAssociation;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactHandleSchema;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class PpmProAssociationConverter implements ToEntityValueConverter<PpmProAssociation, ArtifactLink> {

    @Inject
    private ArtifactHandleBuilder handleBuilder;
    @Inject
    private ArtifactLinkBuilder linkBuilder;
    @Inject
    private ArtifactOptionsProvider optionsProvider;

    @Nullable
    public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, PpmProAssociation value) {
        // getOrCreateById resolves the target type id against the options listed for the handle's
        // type attribute.
        ValueWithLabel type = optionsProvider
                .getOptions(handleBuilder, PpmProArtifactHandleSchema.TYPE)
                .getOrCreateById(value.getTargetEntityTypeId());
        handleBuilder.setAttribute(PpmProArtifactHandleSchema.TYPE, type);
        handleBuilder.setAttribute(PpmProArtifactHandleSchema.FORMATTED_ID, value.getTargetEntityId());
        // Both attributes must be set before create(); the injected builder is the same instance
        // on every call.
        ArtifactHandle handle = handleBuilder.create();
        ArtifactLinkBuilder artifactLinkBuilder = linkBuilder.newEmptyBuilder().target(handle);
        return artifactLinkBuilder.create();
    }

}
