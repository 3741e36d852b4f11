/*
 * Produces one string from a list of artifact links. Each link is formatted by the injected
 * single-link formatted-id transformation, and the results are joined with a comma and a space.
 * Null or empty lists give null rather than an empty string.
 */
package com.selvovo.internal.hub.transform.links;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiArtifactLinkToFormattedIdStringValueTransformation
        extends AbstractValueTransformation<List<ArtifactLink>, String> {

    private final ArtifactLinkToFormattedIdStringValueTransformation artifactLinkValueTransformation;

    @Inject
    public MultiArtifactLinkToFormattedIdStringValueTransformation(
            ArtifactLinkToFormattedIdStringValueTransformation artifactLinkValueTransformation) {
        super("artifact-links-to-formatted-id-string", "Relationships to Formatted ID",
                ValueType.createMultiValueType(ArtifactLink.class), ValueType.create(String.class));
        this.artifactLinkValueTransformation = checkNotNull(artifactLinkValueTransformation);
    }

    @Override
    public @Nullable String transform(ValueTransformationContext context, @Nullable List<ArtifactLink> value)
            throws ValidationException {

        if (value == null || value.isEmpty()) {
            return null;
        }

        // Links formatted as "X-1" and "X-2" give "X-1, X-2", keeping list order. A null element
        // fails on checkNotNull. A null result for an element is appended by Collectors.joining as
        // the text "null".
        return value.stream()
                .map(container -> artifactLinkValueTransformation.transform(context, checkNotNull(container)))
                .collect(Collectors.joining(", "));
    }

}
