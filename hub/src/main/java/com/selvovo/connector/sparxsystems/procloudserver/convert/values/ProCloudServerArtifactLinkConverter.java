/*
 * Maps a link to another artifact to and from a plain string. Outgoing, the string is the
 * IDENTIFIER attribute of the link's target handle. Incoming, the string becomes the GUID
 * attribute of a new handle, and an empty link builder then targets that handle.
 */
package com.selvovo.connector.sparxsystems.procloudserver.convert.values;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerArtifactHandleSchema;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerArtifactLinkConverter implements ToModelValueConverter<ArtifactLink, String>,
        ToEntityValueConverter<String, ArtifactLink> {
    @Inject
    private ArtifactHandleBuilder handleBuilder;
    @Inject
    private ArtifactLinkBuilder linkBuilder;

    @Override
    @Nullable
    public String toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
        // Returns whatever the target handle holds for IDENTIFIER, which may be null, as the
        // @Nullable return allows.
        return value.getTarget().getAttribute(ProCloudServerFieldTemplates.IDENTIFIER);
    }

    @Override
    @Nullable
    public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, String value) {
        // The incoming string is used as the GUID exactly as given, and this method does not check
        // it for null or empty values.
        handleBuilder.setAttribute(ProCloudServerArtifactHandleSchema.GUID, value);
        ArtifactHandle handle = handleBuilder.create();
        ArtifactLinkBuilder artifactLinkBuilder = linkBuilder //
                .newEmptyBuilder() //
                .target(handle);

        return artifactLinkBuilder.create();
    }

}
