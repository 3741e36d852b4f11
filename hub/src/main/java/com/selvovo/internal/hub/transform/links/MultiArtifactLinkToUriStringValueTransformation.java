/*
 * Renders a list of artifact links as one comma-separated string of URIs. The injected single-link
 * transformation converts each link, null results are skipped, and the remaining URIs are joined
 * in list order.
 */
package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.net.URI;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiArtifactLinkToUriStringValueTransformation
        extends AbstractValueTransformation<List<ArtifactLink>, String> {

    private final ArtifactLinkToUriValueTransformation artifactLinkToUrlValueTransformation;

    @Inject
    MultiArtifactLinkToUriStringValueTransformation(
            ArtifactLinkToUriValueTransformation artifactLinkToUrlStringValueTransformation) {
        super("artifact-links-to-url-string", "Relationships to URLs String",
                ValueType.createMultiValueType(ArtifactLink.class), ValueType.create(String.class));
        this.artifactLinkToUrlValueTransformation = Preconditions.checkNotNull(artifactLinkToUrlStringValueTransformation);
    }

    @Override
    public @Nullable String transform(ValueTransformationContext context, @Nullable List<ArtifactLink> value)
            throws ValidationException {
        // A null or empty list yields null instead of an empty string.
        if (value == null || value.isEmpty()) {
            return null;
        }

        // Only empty input gives null: if every link converts to null, joining nothing returns an
        // empty string. For example, links that convert to URIs a and b give "a, b".
        return value.stream()
                .map((final ArtifactLink link) -> artifactLinkToUrlValueTransformation.transform(context, link))
                .filter(Objects::nonNull).map(URI::toString)
                .collect(Collectors.joining(", "));
    }
}
