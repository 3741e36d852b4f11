/*
 * Builds an artifact link from a map-shaped value by taking its "uri" entry, deriving the
 * formatted item ID from it, storing that ID on the injected handle builder and using the
 * resulting handle as the link target.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;

import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class CodeBeamerArtifactLinkMapConverter implements ToEntityValueConverter<Map<String, Object>, ArtifactLink> {
    @Inject
    private Conversions conversions;
    @Inject
    protected ArtifactHandleBuilder handleBuilder;
    @Inject
    protected ArtifactLinkBuilder linkBuilder;

    @Override
    @Nullable
    public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, Map<String, Object> value) {
        // A missing "uri" key hands null to the ID retriever, and a non-String value under that
        // key makes the cast throw ClassCastException.
        conversions.forEntity(handleBuilder)
                .convert(CodeBeamerIdRetriever.getItemFormattedIdFromUri((String) value.get("uri")))
                .applyTo(ArtifactFields.FORMATTED_ID);
        return linkBuilder.target(handleBuilder.create()).create();
    }
}
