/*
 * Builds a target list holding a single web link made from a URI, then passes that list through
 * the logical link merger with links taken from the context. A null URI gives an empty list
 * without creating a builder or merging. The link's location is the URI, and the label populator
 * may set its label from it.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.transform.links.LogicalWebLinksMerger;
import com.selvovo.hub.transform.links.ValueTransformationWebLinkBuilderFactory;
import com.selvovo.hub.type.ValueType;

import java.net.URI;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class UriToMultiWebLinkValueTransformation extends AbstractValueTransformation<URI, List<WebLink>> {

    private final ValueTransformationWebLinkBuilderFactory webLinkBuilderFactory;
    private final ValueTransformationWebLinkLabelPopulator labelPopulator;

    @Inject
    UriToMultiWebLinkValueTransformation(ValueTransformationWebLinkBuilderFactory webLinkBuilderFactory,
            ValueTransformationWebLinkLabelPopulator labelPopulator) {
        super("uri-to-multi-web-link", "Location to Web Link", ValueType.create(URI.class), ValueType
                .createMultiValueType(WebLink.class));
        this.webLinkBuilderFactory = webLinkBuilderFactory;
        this.labelPopulator = labelPopulator;
    }

    @Override
    @Nullable
    public List<WebLink> transform(ValueTransformationContext context, @Nullable URI uri) throws ValidationException {
        // Null input returns an empty list immediately, so no builder is created and the merge is
        // skipped.
        if (uri == null) {
            return ImmutableList.of();
        }

        WebLinkBuilder webLinkBuilder = webLinkBuilderFactory.newWebLinkBuilder(context);
        // Setting the location before populating means the builder already holds the URI the
        // populator is given.
        webLinkBuilder.setLocation(uri);
        labelPopulator.populateIfRequired(webLinkBuilder, uri);

        // The one-element list is still merged, e.g. it may be combined with an existing link in
        // the context that points to the same logical target.
        return LogicalWebLinksMerger.usingLinksFrom(context).merge(ImmutableList.of(webLinkBuilder.create()));
    }
}
