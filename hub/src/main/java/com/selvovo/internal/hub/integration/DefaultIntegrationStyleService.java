/*
 * Serves the integration styles injected as a set, copied once into an immutable list whose order
 * follows the set's iteration order.
 */
package com.selvovo.internal.hub.integration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.integration.IntegrationStyleService;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultIntegrationStyleService implements IntegrationStyleService {

    private final List<IntegrationStyle> integrationStyles;

    @Inject
    DefaultIntegrationStyleService(Set<IntegrationStyle> integrationStyles) {
        this.integrationStyles = ImmutableList.copyOf(integrationStyles);
    }

    /**
     * Returns the same immutable list on every call.
     */
    @Override
    public List<IntegrationStyle> list() {
        return integrationStyles;
    }

    /**
     * Scans the list and returns the first style with a matching id. When none matches, it throws
     * NotFoundException naming the id.
     */
    @Override
    public IntegrationStyle retrieve(String id) throws NotFoundException {
        checkNotNull(id, "Must provide an id");

        for (IntegrationStyle integrationStyle : integrationStyles) {
            if (integrationStyle.getId().equals(id)) {
                return integrationStyle;
            }
        }
        throw new NotFoundException(MessageFormat.format("Integration style {0} not found", id));
    }

}
