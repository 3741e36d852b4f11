/*
 * Converts in both directions between a codeBeamer object reference and an artifact link. Toward
 * the entity, the object's formatted item ID is written to the injected handle builder, a handle
 * is created from it, and that handle becomes the target of a link from the injected link builder.
 * Toward the model, the target's formatted ID is turned back into a URI that seeds a new
 * CodeBeamerObject. CodeBeamerIdRetriever supplies both mappings between the two ID forms.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerObject;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class CodeBeamerArtifactLinkCodeBeamerObjectConverter implements ToEntityValueConverter<CodeBeamerObject, ArtifactLink>,
        ToModelValueConverter<ArtifactLink, CodeBeamerObject> {
    @Inject
    private Conversions conversions;
    @Inject
    protected ArtifactHandleBuilder handleBuilder;
    @Inject
    protected ArtifactLinkBuilder linkBuilder;

    @Override
    @Nullable
    public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, CodeBeamerObject value) {

        // The ID must reach the handle builder before create() is called on the next line, since
        // the handle is built from the builder's current state.
        conversions.forEntity(handleBuilder).convert(CodeBeamerIdRetriever.getItemFormattedIdFromObject(value))
                .applyTo(ArtifactFields.FORMATTED_ID);
        return linkBuilder.target(handleBuilder.create()).create();
    }

    @Override
    @Nullable
    public CodeBeamerObject toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
        // The target's formatted ID is mapped back to an item URI, the reverse of the mapping used
        // in toEntityValue.
        String id = value.getTarget().getAttributeChecked(ArtifactFields.FORMATTED_ID);
        return new CodeBeamerObject(CodeBeamerIdRetriever.getUriFromItemFormattedId(id));
    }
}
