/*
 * Converts container links in both directions. Outgoing, a link becomes its target's IDENTIFIER
 * attribute. Incoming, a server resource becomes a link whose target handle carries the resource's
 * identifier property as GUID and whose summary is the resource's title.
 */
package com.selvovo.connector.sparxsystems.procloudserver.convert.values;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResource;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResourceProperty;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerArtifactHandleSchema;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerContainerLinkConverter implements ToModelValueConverter<ContainerLink, String>,
        ToEntityValueConverter<ProCloudServerResource, ContainerLink> {

    @Inject
    private ArtifactHandleBuilder handleBuilder;

    @Inject
    private ContainerLinkBuilder containerLinkBuilder;

    @Override
    @Nullable
    public String toModelValue(Entity entity, Field<ContainerLink> field, ContainerLink value) {
        // checkNotNull throws NullPointerException when the link has no target. A target without
        // an IDENTIFIER value yields null.
        return Preconditions.checkNotNull(value.getTarget()).getAttribute(ProCloudServerFieldTemplates.IDENTIFIER);
    }

    @Override
    @Nullable
    public ContainerLink toEntityValue(Entity entity,
            Field<ContainerLink> field,
            ProCloudServerResource value) {
        // The value of the resource's identifier property goes into the handle as GUID before
        // create() builds the handle.
        handleBuilder.setAttribute(ProCloudServerArtifactHandleSchema.GUID, value
                .getProperty(ProCloudServerFieldTemplates.IDENTIFIER.getIdentity()).getValue());
        ArtifactHandle handle = handleBuilder.create();
        ProCloudServerResourceProperty title = value.getProperty(ProCloudServerFieldTemplates.TITLE.getIdentity());
        // A null title becomes an empty summary, so the link's summary is never null. For example,
        // a resource with no title value gets the summary "".
        String summary = (title.getValue() == null) ? "" : Preconditions.checkNotNull(title.getValue());
        containerLinkBuilder //
                .target(handle) //
                .summary(summary);
        return containerLinkBuilder.create();
    }

}
