/*
 * A REST controller that reads and replaces the global license server settings, converting between
 * the REST model and the service model in both directions. A read returns null when nothing is
 * stored, and a write requires a body that is then stored whole.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.hub.license.flexlm.LicenseServerSettingsService;
import com.selvovo.internal.services.rest.converters.LicenseServerSettingsConverter;
import com.selvovo.services.rest.model.RestLicenseServerSettings;
import com.selvovo.services.rest.model.WebServicePreconditions;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * This exposes a rest API for accessing and updating the global license server settings.
 */
@RestController
@RequestMapping(LicenseServerSettingsWebService.BASE_PATH)
public class LicenseServerSettingsWebService {
    static final String BASE_PATH = "api/license-server-settings";

    private final LicenseServerSettingsService licenseServerSettingsService;
    private final LicenseServerSettingsConverter licenseServerSettingsConverter;

    /**
     * Return the current settings, or null if the setting have not been set.
     */
    @GetMapping
    @Nullable
    public RestLicenseServerSettings retrieve() {
        // The service returns an Optional. When it is empty, the handler returns null instead of a
        // converted object.
        return licenseServerSettingsService.retrieve().map(licenseServerSettingsConverter::toRest).orElse((null));
    }

    /**
     * Completely replace the contents of the settings.
     */
    @PostMapping
    public void update(@RequestBody RestLicenseServerSettings newSettings) {
        // Without a body the request is rejected before anything is converted or stored.
        WebServicePreconditions.validateNotNull(newSettings, "must provide settings");
        licenseServerSettingsService.store(licenseServerSettingsConverter.toService(newSettings));
    }

    public LicenseServerSettingsWebService(LicenseServerSettingsService licenseServerSettingsService,
            LicenseServerSettingsConverter licenseServerSettingsConverter) {
        this.licenseServerSettingsService = licenseServerSettingsService;
        this.licenseServerSettingsConverter = licenseServerSettingsConverter;
    }

}
