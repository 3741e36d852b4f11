/*
 * Converts license server settings between service and REST forms by copying the port and host
 * name.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.license.flexlm.LicenseServerSettings;
import com.selvovo.services.rest.model.RestLicenseServerSettings;
import com.selvovo.services.rest.model.WebServicePreconditions;

import org.springframework.stereotype.Component;

@Component
public class LicenseServerSettingsConverter {

    public RestLicenseServerSettings toRest(LicenseServerSettings settings) {
        return new RestLicenseServerSettings(settings.getPort(), settings.getHostName());
    }

    public LicenseServerSettings toService(RestLicenseServerSettings rest) {
        // The REST input must include a host name, or the precondition helper rejects it; the port
        // is passed on as given.
        return new LicenseServerSettings(rest.getPort(),
                WebServicePreconditions.validateNotNull(rest.getHostName(), "must provide hostName"));
    }
}
