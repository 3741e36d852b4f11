/*
 * Formats a web link as its label with the location in parentheses when both are populated,
 * otherwise as whichever one exists, and as its toString when neither does.
 */
package com.selvovo.internal.hub.formatter;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.hub.formatter.ValueFormatterService;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class WebLinkFormatter extends AbstractEntityFormatter<WebLink> {

    @Inject
    WebLinkFormatter(Provider<ValueFormatterService> delegate) {
        super(WebLink.class, delegate);
    }

    @Override
    public String format(WebLink link) {
        // When both are set, the label and location are concatenated directly rather than through
        // the service, so label "Docs" gives "Docs (location)".
        if (hasPopulatedField(link, StandardFields.LOCATION) && hasPopulatedField(link, StandardFields.LABEL)) {
            return Preconditions.checkNotNull(link.getLabel()) + " ("
                    + Preconditions.checkNotNull(link.getLocation()).toString() + ")";
        } else if (hasPopulatedField(link, StandardFields.LOCATION)) {
            return format(link, StandardFields.LOCATION);
        } else if (hasPopulatedField(link, StandardFields.LABEL)) {
            return format(link, StandardFields.LABEL);
        } else {
            // we have nothing, don't describe anything about this WebLink.
            return link.toString();
        }
    }

}
