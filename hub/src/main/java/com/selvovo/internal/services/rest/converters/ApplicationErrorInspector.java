package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.license.License;

import org.springframework.stereotype.Component;

/**
 * Decides properties of an application error from the element handles it refers to.
 */
@Component
public class ApplicationErrorInspector {

    /**
     * Whether the given error affects all integrations, which is the case when its cause context references a license.
     */
    public boolean affectsAllIntegrations(ApplicationError error) {
        return referencesLicense(error.getCauseContext());
    }

    /**
     * True if any handle's element class is License or a subtype of it; an empty context gives
     * false.
     */
    private boolean referencesLicense(HubContext context) {
        return context.getElementHandles()
                .stream()
                .anyMatch(h -> License.class.isAssignableFrom(h.getElementClass()));
    }
}
