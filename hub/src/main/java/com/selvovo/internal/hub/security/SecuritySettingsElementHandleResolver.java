/*
 * Turns an element handle back into the current SecuritySettings, accepting only the fixed id that
 * SecuritySettingsElementHandleProvider assigns.
 */
package com.selvovo.internal.hub.security;

import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolver;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.security.settings.SecuritySettings;
import com.selvovo.hub.security.settings.SecuritySettingsService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SecuritySettingsElementHandleResolver extends ElementHandleResolver<SecuritySettings> {

    private final SecuritySettingsService settingsService;

    @Inject
    SecuritySettingsElementHandleResolver(SecuritySettingsService settingsService) {
        super(SecuritySettings.class);
        this.settingsService = settingsService;
    }

    @Override
    public SecuritySettings resolve(ElementHandle handle) throws NotFoundException {
        // The settings are fetched from the service on each resolve, not stored in this resolver.
        if (handle.getId().equals(SecuritySettingsElementHandleProvider.ID)) {
            return settingsService.retrieveSecuritySettings();
        }
        // Any other id fails, and String.valueOf puts the id into the message.
        throw new NotFoundException(String.valueOf(handle.getId()));
    }
}
