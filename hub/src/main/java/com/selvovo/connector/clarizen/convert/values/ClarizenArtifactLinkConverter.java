/*
 * Converts artifact links to and from Clarizen type-ID strings. Outbound, the link target is
 * encoded with the shared type-ID utility. Inbound, the string is split into a type, which must
 * match one of the artifact service's type options, and an external ID, and both feed the injected
 * handle builder to make a link. Strings whose type is unknown or whose ID is null or empty yield
 * null.
 */
package com.selvovo.connector.clarizen.convert.values;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.convert.ClarizenTypeIdUtility;
import com.selvovo.connector.clarizen.schema.ClarizenArtifactHandleSchema;
import com.selvovo.connector.clarizen.schema.ClarizenArtifactSchemaScope;

import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class ClarizenArtifactLinkConverter
        implements ToModelValueConverter<ArtifactLink, String>, ToEntityValueConverter<String, ArtifactLink> {

    @Inject
    private ArtifactHandleBuilder handleBuilder;

    @Inject
    private ArtifactService artifactService;

    @Override
    @Nullable
    public String toModelValue(Entity entity, @SuppressWarnings("null") Field<ArtifactLink> field,
            ArtifactLink artifactLink) {
        return ClarizenTypeIdUtility.buildTypeId(artifactLink.getTarget());
    }

    @Override
    @Nullable
    public ArtifactLink toEntityValue(Entity entity, @SuppressWarnings("null") Field<ArtifactLink> field,
            String typeId) {
        // The type is looked up before the ID is extracted, but both must succeed for a link to be
        // built.
        Optional<ValueWithLabel> type = getType(entity, typeId);
        String id = ClarizenTypeIdUtility.getExternalId(typeId);
        if (isLinkValid(type, id)) {
            // checkNotNull only satisfies the null analysis here, because isLinkValid already
            // rejected a null or empty ID.
            return buildHandle(type, Preconditions.checkNotNull(id));
        }
        return null;
    }

    private ArtifactLink buildHandle(Optional<ValueWithLabel> type, String id) {
        // type.get() cannot fail here, because the only caller passes a type already checked by
        // isLinkValid.
        ArtifactHandle handle = handleBuilder
                .setAttribute(ClarizenArtifactHandleSchema.TYPE, type.get())
                .setAttribute(ClarizenArtifactHandleSchema.EXTERNAL_ID, id)
                .create();
        return ArtifactLink.create(handle);
    }

    private Optional<ValueWithLabel> getType(Entity entity, String typeId) {
        String type = ClarizenTypeIdUtility.getType(typeId);
        if (type != null) {
            // Option IDs are compared to the decoded type ignoring case, and the first match wins
            // if several share an ID.
            return artifactService.listOptions(entity, ClarizenArtifactSchemaScope.TYPE).stream()
                    .filter(option -> option.getId().equalsIgnoreCase(type))
                    .findFirst();
        }
        return Optional.empty();
    }

    private boolean isLinkValid(Optional<ValueWithLabel> type, @Nullable String id) {
        return type.isPresent() && !Strings.isNullOrEmpty(id);
    }
}
