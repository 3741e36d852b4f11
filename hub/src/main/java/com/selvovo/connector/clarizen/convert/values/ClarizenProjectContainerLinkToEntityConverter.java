/*
 * Builds a ContainerLink from a Clarizen reference string that carries both a type and an id,
 * returning null when either part is missing or the type is a program. toEntityValue first checks
 * the string through isLinkValid, which resolves the type via ClarizenTypes and extracts the id.
 * Only after that check does buildContainerLink split the string again. It then builds an
 * ArtifactHandle holding the type and external id, and keeps the raw string as the link summary.
 */
package com.selvovo.connector.clarizen.convert.values;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.convert.ClarizenTypeIdUtility;
import com.selvovo.connector.clarizen.model.ClarizenTypes;
import com.selvovo.connector.clarizen.schema.ClarizenFieldTemplates;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts a Clarizen type and id value to a {@link ContainerLink}, unless the
 * link points to a program.
 * 
 */
public class ClarizenProjectContainerLinkToEntityConverter implements ToEntityValueConverter<String, ContainerLink> {

    @Inject
    private ArtifactHandleBuilder handleBuilder;

    @Override
    @Nullable
    public ContainerLink toEntityValue(Entity entity, Field<ContainerLink> field, String value) {

        if (isLinkValid(value)) {
            return buildContainerLink(value);
        }
        return null;
    }

    private boolean isLinkValid(String typeAndId) {
        ValueWithLabel linkType = getType(typeAndId);
        String linkId = ClarizenTypeIdUtility.getExternalId(typeAndId);
        // All three conditions must hold: the type resolves to a ValueWithLabel, the id is
        // non-empty, and the type is not a program. An empty id string fails here even though it
        // is not null.
        return linkType != null && !Strings.isNullOrEmpty(linkId) && ClarizenTypes.isProgram(linkType) == false;
    }

    @Nullable
    private ValueWithLabel getType(String typeAndId) {
        String type = ClarizenTypeIdUtility.getType(typeAndId);
        if (type != null) {
            return ClarizenTypes.fromString(type);
        }
        return null;
    }

    private ContainerLink buildContainerLink(String typeAndId) {
        // These checkNotNull calls only restate what isLinkValid already required, since a
        // resolved type needs a non-null type string and the id was checked for emptiness.
        String parentType = Preconditions.checkNotNull(ClarizenTypeIdUtility.getType(typeAndId));
        String parentExternalId = Preconditions.checkNotNull(ClarizenTypeIdUtility.getExternalId(typeAndId));
        return ContainerLink.newBuilder().target(buildHandle(parentType, parentExternalId)).summary(typeAndId).create();
    }

    private ArtifactHandle buildHandle(String parentType, String parentExternalId) {
        return handleBuilder.setAttribute(ArtifactFields.TYPE, ClarizenTypes.fromString(parentType))
                .setAttribute(ClarizenFieldTemplates.EXTERNAL_ID, parentExternalId).create();
    }

}
