/*
 * Turns an element handle back into the stored LicenseServerSettings. The handle id must equal the
 * fixed id from LicenseServerSettingsElementHandleProvider, and the object is then read through
 * LicenseServerSettingsService. Both a wrong id and missing settings end in NotFoundException.
 */
package com.selvovo.internal.hub.license;

import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolver;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.license.flexlm.LicenseServerSettings;
import com.selvovo.hub.license.flexlm.LicenseServerSettingsService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class LicenseServerSettingsElementHandleResolver
        extends ElementHandleResolver<LicenseServerSettings> {

    private final LicenseServerSettingsService licenseServerSettingsService;

    @Inject
    LicenseServerSettingsElementHandleResolver(LicenseServerSettingsService licenseServerSettingsService) {
        super(LicenseServerSettings.class);
        this.licenseServerSettingsService = licenseServerSettingsService;
    }

    @Override
    public LicenseServerSettings resolve(ElementHandle handle) throws NotFoundException {
        // A handle with id "1" still fails when no settings are stored, because the empty Optional
        // is turned into NotFoundException.
        if (handle.getId().equals(LicenseServerSettingsElementHandleProvider.ID)) {
            return licenseServerSettingsService.retrieve()
                    .orElseThrow(() -> new NotFoundException("No license server settings exist"));
        } else {
            // Any other id is rejected, and the message carries that id.
            throw new NotFoundException(String.valueOf(handle.getId()));
        }
    }
}
