/*
 * Turns an item from the REST model into an artifact link whose target handle carries only the
 * item's id. Items without an id return null, so no link is made to an unidentified target.
 */
package com.selvovo.connector.jama.convert;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.jama.model.JamaItem;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class JamaItemToArtifactLinkConverter implements ToEntityValueConverter<JamaItem, ArtifactLink> {

    @Inject
    private ArtifactHandleBuilder handleBuilder;

    @Inject
    private ArtifactLinkBuilder artifactLinkBuilder;

    @Override
    public @Nullable ArtifactLink toEntityValue(Entity from, Field<ArtifactLink> property, JamaItem subjectValue) {
        if (subjectValue.getId() == null) {
            return null;
        }
        // checkNotNull restates the null check above, because getId is called a second time here.
        return ArtifactLinkConverterCreator.createArtifactLink(artifactLinkBuilder, handleBuilder,
                Preconditions.checkNotNull(subjectValue.getId()));
    }

}
