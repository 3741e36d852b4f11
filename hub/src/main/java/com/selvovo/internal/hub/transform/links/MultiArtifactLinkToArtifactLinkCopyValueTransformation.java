/*
 * Copies a list of artifact links into a single-link field by passing the single element through.
 * Null or empty input gives null. Lists with more elements go to the superclass's getOnlyElement.
 * Text for the too-many-values case is supplied by the overridden tooManyValuesErrorMessage.
 */
package com.selvovo.internal.hub.transform.links;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.MultiValueToSingleValueCopyTransformation;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiArtifactLinkToArtifactLinkCopyValueTransformation
        extends MultiValueToSingleValueCopyTransformation<ArtifactLink, ArtifactLink> {

    MultiArtifactLinkToArtifactLinkCopyValueTransformation() {
        super("copy-multi-artifactlink-to-artifactlink", "Copy",
                ValueType.createMultiValueType(ArtifactLink.class), ValueType.create(ArtifactLink.class));
    }

    @Override
    public @Nullable ArtifactLink transform(ValueTransformationContext context, @Nullable List<ArtifactLink> value)
            throws ValidationException {
        // An empty list is treated the same as no value, not as an error.
        if (value == null || value.isEmpty()) {
            return null;
        }
        return getOnlyElement(value, context);
    }

    @Override
    protected String tooManyValuesErrorMessage(ValueTransformationContext context) {
        // Names the target field when the context has one. For a field labelled "Parent" this
        // gives "Parent can only accept a single link, but multiple links were provided.";
        // otherwise the generic sentence is used.
        return context.getTarget() //
                .flatMap(EntityContext::getField) //
                .map(f -> MessageFormat.format("{0} can only accept a single link, but multiple links were provided.",
                        f.getLabel())) //
                .orElse("A single link was expected, but multiple links were provided.");
    }

}
