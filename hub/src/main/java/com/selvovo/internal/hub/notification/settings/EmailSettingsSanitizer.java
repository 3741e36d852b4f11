/*
 * Removes the password from EmailSettings by rebuilding a copy with the password cleared; any
 * other object is returned unchanged.
 */
package com.selvovo.internal.hub.notification.settings;

import com.selvovo.hub.configuration.ConfigurationEntitySanitizer;
import com.selvovo.hub.notification.settings.EmailSettings;

import org.springframework.stereotype.Component;

@Component
class EmailSettingsSanitizer implements ConfigurationEntitySanitizer {

    @Override
    public Object sanitize(Object entity) {
        if (entity instanceof EmailSettings) {
            return EmailSettings.class.cast(entity).copy().password(null).create();
        }
        return entity;
    }

}
