/*
 * Turns one artifact link into a list of at most one web link, for a multi-valued web link field.
 * The link is first resolved to a URI by the injected URI transformation. When that yields a URI,
 * a builder from the context-aware factory gets the URI as its location and, if the populator
 * decides one is needed, a label. The new list is then merged with the links already on the
 * target's original artifact, so an equivalent existing link is kept in place of the newly built
 * one.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.transform.links.LogicalWebLinksMerger;
import com.selvovo.hub.transform.links.ValueTransformationWebLinkBuilderFactory;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.links.ArtifactLinkToUriValueTransformation;

import java.net.URI;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ArtifactLinkToMultiWebLinkValueTransformation extends
        AbstractValueTransformation<ArtifactLink, List<WebLink>> {

    private final ArtifactLinkToUriValueTransformation artifactLinkToUrlValueTransformation;

    private final ValueTransformationWebLinkBuilderFactory webLinkBuilderFactory;

    private final ValueTransformationWebLinkLabelPopulator labelPopulator;

    @Inject
    ArtifactLinkToMultiWebLinkValueTransformation(ValueTransformationWebLinkBuilderFactory webLinkBuilderFactory,
            ArtifactLinkToUriValueTransformation artifactLinkToUrlStringValueTransformation,
            ValueTransformationWebLinkLabelPopulator labelPopulator) {
        super("artifact-link-to-multi-web-link", "Relationship to Web Links", ValueType.create(ArtifactLink.class),
                ValueType.createMultiValueType(WebLink.class));
        this.webLinkBuilderFactory = webLinkBuilderFactory;
        this.artifactLinkToUrlValueTransformation = artifactLinkToUrlStringValueTransformation;
        this.labelPopulator = labelPopulator;
    }

    @Override
    public @Nullable List<WebLink> transform(ValueTransformationContext context, @Nullable ArtifactLink source)
            throws ValidationException {
        // A null link yields an empty list rather than null.
        if (source == null) {
            return ImmutableList.of();
        }

        Builder<WebLink> target = ImmutableList.builder();
        URI uri = artifactLinkToUrlValueTransformation.transform(context, source);

        // With no URI nothing is built, so the merge receives an empty list and the result is
        // empty.
        if (uri != null) {
            WebLinkBuilder webLinkBuilder = webLinkBuilderFactory.newWebLinkBuilder(context);
            webLinkBuilder.setLocation(uri);
            labelPopulator.populateIfRequired(webLinkBuilder, uri);
            target.add(webLinkBuilder.create());
        }
        // The merge keeps an existing link with the same location, and the same label when both
        // schemas have a label field, instead of the new link. Without an original target, or
        // without a web link target field, the new list is returned unchanged.
        return LogicalWebLinksMerger.usingLinksFrom(context)
                .merge(target.build());
    }
}
