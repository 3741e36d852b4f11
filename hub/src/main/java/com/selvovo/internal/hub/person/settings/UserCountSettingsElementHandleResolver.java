/*
 * Resolves an element handle to the user count settings. Only the fixed id from
 * UserCountSettingsElementHandleProvider resolves, and any other id gives NotFoundException. The
 * settings are fetched from the service on every call, so the result reflects what is stored now,
 * not the element the handle was made from.
 */
package com.selvovo.internal.hub.person.settings;

import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolver;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.person.settings.UserCountSettings;
import com.selvovo.hub.person.settings.UserCountSettingsService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Dereferences an element handle for {@link UserCountSettings} by returning the current user-count settings.
 */
@Component
class UserCountSettingsElementHandleResolver extends ElementHandleResolver<UserCountSettings> {
    private final UserCountSettingsService userCountSettingsService;

    @Inject
    UserCountSettingsElementHandleResolver(UserCountSettingsService userCountSettingsService) {
        super(UserCountSettings.class);
        this.userCountSettingsService = userCountSettingsService;
    }

    @Override
    public UserCountSettings resolve(ElementHandle handle) throws NotFoundException {
        // Any other id, including one that differs only in case, is rejected.
        if (handle.getId().equals(UserCountSettingsElementHandleProvider.ID)) {
            return userCountSettingsService.retrieveSettings();
        } else {
            throw new NotFoundException(String.valueOf(handle.getId()));
        }
    }
}
