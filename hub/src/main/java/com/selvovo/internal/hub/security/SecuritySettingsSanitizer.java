/*
 * Replaces any SecuritySettings entity with a freshly constructed SecuritySettings, so none of the
 * original values remain. Any other entity is returned unchanged, as the same object.
 */
package com.selvovo.internal.hub.security;

import com.selvovo.hub.configuration.ConfigurationEntitySanitizer;
import com.selvovo.hub.security.settings.SecuritySettings;

import org.springframework.stereotype.Component;

@Component
public class SecuritySettingsSanitizer implements ConfigurationEntitySanitizer {

    @Override
    public Object sanitize(Object entity) {
        if (entity instanceof SecuritySettings) {
            return new SecuritySettings();
        }
        return entity;
    }
}
