/*
 * Gives every EmailSettings element the same handle id under the handle type name "EmailSettings",
 * because only one settings entity exists.
 */
package com.selvovo.internal.hub.notification.settings;

import com.selvovo.hub.context.ElementHandleProvider;
import com.selvovo.hub.notification.settings.EmailSettings;

import org.springframework.stereotype.Component;

@Component
class EmailSettingsElementHandleProvider extends ElementHandleProvider<EmailSettings, String> {

    /**
     * Package-visible so that the resolver matches incoming handles against this same constant.
     */
    static final String ID = "1";

    EmailSettingsElementHandleProvider() {
        super("EmailSettings", EmailSettings.class, String.class);
    }

    @Override
    protected String getId(EmailSettings element) {
        return ID;
    }

}
