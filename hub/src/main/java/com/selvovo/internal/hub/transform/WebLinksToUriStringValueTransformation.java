/*
 * Joins the locations of a list of web links into one comma-separated string, reusing the single
 * link-to-URI transformation for each item.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class WebLinksToUriStringValueTransformation extends AbstractValueTransformation<List<WebLink>, String> {

    private final WebLinkToUriValueTransformation webLinkToUrlValueTransformation;

    @Inject
    WebLinksToUriStringValueTransformation(WebLinkToUriValueTransformation webLinkToUrlValueTransformation) {
        super("web-links-to-url-string", "Web Links to URLs String", ValueType.createMultiValueType(WebLink.class),
                ValueType.create(String.class));
        // The delegate is required at construction, so a missing one fails at startup rather than
        // during transform.
        this.webLinkToUrlValueTransformation = Preconditions.checkNotNull(webLinkToUrlValueTransformation);
    }

    @Override
    public @Nullable String transform(ValueTransformationContext context, @Nullable List<WebLink> value)
            throws ValidationException {
        // Null and empty lists both give null, never an empty string.
        if (value == null || value.isEmpty()) {
            return null;
        }
        // Each link must yield a URI or checkNotNull throws; two links give their URIs in list
        // order, separated by a comma and a space.
        return value.stream().map(
                webLink -> Preconditions.checkNotNull(webLinkToUrlValueTransformation.transform(context, webLink)))
                .map(URI::toString).collect(Collectors.joining(", "));
    }

}
