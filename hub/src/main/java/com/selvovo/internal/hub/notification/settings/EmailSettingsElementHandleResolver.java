/*
 * Turns an element handle back into the current email settings. A handle carrying the provider's
 * fixed id resolves to whatever the settings service retrieves at that moment. Any other id raises
 * NotFoundException, with that id as the message.
 */
package com.selvovo.internal.hub.notification.settings;

import com.google.common.base.Preconditions;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolver;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.hub.notification.settings.EmailSettingsService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class EmailSettingsElementHandleResolver extends ElementHandleResolver<EmailSettings> {

    private final EmailSettingsService settingsService;

    @Inject
    EmailSettingsElementHandleResolver(EmailSettingsService settingsService) {
        super(EmailSettings.class);
        this.settingsService = Preconditions.checkNotNull(settingsService);
    }

    @Override
    public EmailSettings resolve(ElementHandle handle) throws NotFoundException {
        // The handle id must be non-null, because equals is called on it directly.
        if (handle.getId().equals(EmailSettingsElementHandleProvider.ID)) {
            return settingsService.retrieve();
        }
        // String.valueOf renders the id as text whatever its runtime type.
        throw new NotFoundException(String.valueOf(handle.getId()));
    }

}
