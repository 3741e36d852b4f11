/*
 * Adds web links produced from a URI by the injected
 * UriToMultiWebLinkWithSummaryValueTransformation to the target's web links, then merges logical
 * duplicates using links taken from the context. That transformation's transform method is passed
 * to ListAppendValueTransformer as the callback that converts the source URI, so the link's
 * contents are decided entirely there.
 */
package com.selvovo.internal.hub.transform;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.transform.links.LogicalWebLinksMerger;
import com.selvovo.hub.type.ValueType;

import java.net.URI;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class UriToMultiWebLinkWithSummaryAppendValueTransformation extends
        AbstractValueTransformation<URI, List<WebLink>> {

    /**
     * Injected delegate that produces the web links from the URI; this class adds only the append
     * and merge steps around it.
     */
    private final UriToMultiWebLinkWithSummaryValueTransformation uriToMultiWebLinkTransformation;

    @Inject
    UriToMultiWebLinkWithSummaryAppendValueTransformation(
            UriToMultiWebLinkWithSummaryValueTransformation uriToMultiWebLinkTransformation) {
        super("uri-to-multi-web-link-with-summary-append", "Append (Web Link with Summary as Label)", ValueType
                .create(URI.class), ValueType.createMultiValueType(WebLink.class));
        this.uriToMultiWebLinkTransformation = uriToMultiWebLinkTransformation;
    }

    @Override
    @Nullable
    public List<WebLink> transform(ValueTransformationContext context, @Nullable URI uri) throws ValidationException {

        // The delegate's transform is used as the conversion function, so its handling of a null
        // URI decides what the append step receives.
        List<WebLink> webLinks = new ListAppendValueTransformer<>().transform(context, uri,
                uriToMultiWebLinkTransformation::transform);
        // Merging runs on the list returned by the append step, before the result goes to the
        // target.
        return LogicalWebLinksMerger.usingLinksFrom(context).merge(webLinks);
    }
}
