/*
 * Extracts a web link's location URI by handing the standard location field to the generic
 * entity-field transformation.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.types.WebLink;

import java.net.URI;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class WebLinkToUriValueTransformation extends EntityToEntityFieldValueTransformation<WebLink, URI> {

    @SuppressWarnings("unchecked")
    @Inject
    WebLinkToUriValueTransformation() {
        // checkNotNull fails construction if the location field has no standard field; the cast
        // treats that field as holding a URI.
        super("web-link-to-url", "Web Link to URL", WebLink.class, URI.class, Preconditions
                .checkNotNull((StandardField<URI>)WebLinkFields.LOCATION.getStandardField()));
    }

    @Override
    protected String getSourceTypeName() {
        // Supplies a fixed display name for the source type.
        return "Web Link";
    }

}
