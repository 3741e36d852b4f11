package com.selvovo.internal.hub.person.settings;

import com.selvovo.hub.context.ElementHandleProvider;
import com.selvovo.hub.person.settings.UserCountSettings;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Computes element handles for {@link UserCountSettings}.
 * This implementation uses "1" as the ID for user-count settings regardless of which object is passed in as element.
 */
@Component
class UserCountSettingsElementHandleProvider extends ElementHandleProvider<UserCountSettings, String> {
    /**
     * All user-count settings share this single id, since there is one settings instance.
     */
    static final String ID = "1";

    @Inject
    UserCountSettingsElementHandleProvider() {
        super("UserCountSettings", UserCountSettings.class, String.class);
    }

    @Override
    protected String getId(UserCountSettings element) {
        return ID;
    }
}
