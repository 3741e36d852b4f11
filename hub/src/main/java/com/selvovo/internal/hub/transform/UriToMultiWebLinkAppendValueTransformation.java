/*
 * Turns a single URI into a web link and passes it to ListAppendValueTransformer for the target's
 * web links, then merges logical duplicates using links from the context. createWebLinks is the
 * callback: it gives an empty list for a null URI and otherwise one link whose location is the URI
 * and whose label the populator may set.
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
public class UriToMultiWebLinkAppendValueTransformation extends AbstractValueTransformation<URI, List<WebLink>> {

    private final ValueTransformationWebLinkBuilderFactory webLinkBuilderFactory;
    private final ValueTransformationWebLinkLabelPopulator labelPopulator;

    @Inject
    UriToMultiWebLinkAppendValueTransformation(ValueTransformationWebLinkBuilderFactory webLinkBuilderFactory,
            ValueTransformationWebLinkLabelPopulator labelPopulator) {
        super("uri-to-multi-web-link-append", "Append (Web Link)", ValueType.create(URI.class), ValueType
                .createMultiValueType(WebLink.class));
        this.webLinkBuilderFactory = webLinkBuilderFactory;
        this.labelPopulator = labelPopulator;
    }

    @Override
    @Nullable
    public List<WebLink> transform(ValueTransformationContext context, @Nullable URI uri) throws ValidationException {
        // ListAppendValueTransformer receives createWebLinks as the function that converts the
        // source URI; how the result is combined with the target's existing links is decided
        // there.
        List<WebLink> links = new ListAppendValueTransformer<>().transform(context, uri, this::createWebLinks);
        // Merging runs on the list returned by the append step, so a newly added link that matches
        // an existing logical link can be combined.
        return LogicalWebLinksMerger.usingLinksFrom(context).merge(links);
    }

    private List<WebLink> createWebLinks(ValueTransformationContext context, @Nullable URI uri) {
        // A null URI gives an empty list, so the append step adds nothing.
        return (uri == null) ? ImmutableList.of() : ImmutableList.of(createNewValue(context, uri));
    }

    private WebLink createNewValue(ValueTransformationContext context, URI uri) {
        // Each call gets a new builder from the factory, so no state is shared between created
        // links.
        WebLinkBuilder webLinkBuilder = webLinkBuilderFactory.newWebLinkBuilder(context);
        webLinkBuilder.setLocation(uri);
        // The label populator runs after the location is set and receives the same URI, from which
        // it may derive the label.
        labelPopulator.populateIfRequired(webLinkBuilder, uri);
        return webLinkBuilder.create();
    }
}
