/*
 * Gives every SecuritySettings element the handle id "1", under the handle type name
 * "SecuritySettings".
 */
package com.selvovo.internal.hub.security;

import com.selvovo.hub.context.ElementHandleProvider;
import com.selvovo.hub.security.settings.SecuritySettings;

import org.springframework.stereotype.Component;

@Component
public class SecuritySettingsElementHandleProvider extends ElementHandleProvider<SecuritySettings, String> {

    /**
     * Package-visible so the resolver can match against the same constant.
     */
    static final String ID = "1";

    SecuritySettingsElementHandleProvider() {
        super("SecuritySettings", SecuritySettings.class, String.class);
    }

    @Override
    protected String getId(SecuritySettings element) {
        return ID;
    }
}
