/*
 * Formats a container link as the value returned by its getSummary method, without using the
 * formatter service.
 */
package com.selvovo.internal.hub.formatter;

import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.formatter.ValueFormatter;

import org.springframework.stereotype.Component;

@Component
class ContainerLinkFormatter extends ValueFormatter<ContainerLink> {

    protected ContainerLinkFormatter() {
        super(ContainerLink.class);
    }

    @Override
    public String format(ContainerLink value) {
        return value.getSummary();
    }

}
