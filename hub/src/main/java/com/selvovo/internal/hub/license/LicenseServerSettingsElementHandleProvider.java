/*
 * Supplies element handles for LicenseServerSettings under the type name "LicenseServerSettings",
 * using String ids.
 */
package com.selvovo.internal.hub.license;

import com.selvovo.hub.context.ElementHandleProvider;
import com.selvovo.hub.license.flexlm.LicenseServerSettings;

import org.springframework.stereotype.Component;

@Component
class LicenseServerSettingsElementHandleProvider
        extends ElementHandleProvider<LicenseServerSettings, String> {

    /**
     * Every settings object maps to this one id; LicenseServerSettingsElementHandleResolver
     * accepts only this value when resolving a handle.
     */
    static final String ID = "1";

    LicenseServerSettingsElementHandleProvider() {
        super("LicenseServerSettings", LicenseServerSettings.class, String.class);
    }

    @Override
    protected String getId(LicenseServerSettings element) {
        return ID;
    }
}
