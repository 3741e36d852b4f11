/*
 * Each getSecrets call reads the current email settings and returns the secrets the inherited
 * collectEntitySecrets extracts from them; the TemporarySecretMaskingContributor is handed to the
 * base class.
 */
package com.selvovo.internal.hub.notification.logging;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.logging.masking.AbstractEntityMaskingContributor;
import com.selvovo.hub.logging.masking.TemporarySecretMaskingContributor;
import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.hub.notification.settings.EmailSettingsService;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class EmailSettingsMaskingContributor extends AbstractEntityMaskingContributor<EmailSettings> {

    private final EmailSettingsService emailSettingsService;

    @Inject
    EmailSettingsMaskingContributor(EmailSettingsService emailSettingsService,
            TemporarySecretMaskingContributor temporarySecretMaskingContributor) {
        super(temporarySecretMaskingContributor);
        this.emailSettingsService = checkNotNull(emailSettingsService);
    }

    @Override
    protected Set<String> getSecrets() {
        // Settings are retrieved again on every call, so the result reflects the settings stored
        // at that moment.
        return collectEntitySecrets(emailSettingsService.retrieve());
    }

}
