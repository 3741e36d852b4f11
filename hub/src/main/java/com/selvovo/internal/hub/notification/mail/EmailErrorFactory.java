/*
 * Application error factory set up for EmailException, whose cause context is built by
 * HubContextService from the email settings current when an error is created.
 */
package com.selvovo.internal.hub.notification.mail;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationErrorFactory;
import com.selvovo.hub.notification.settings.EmailSettingsService;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class EmailErrorFactory extends ApplicationErrorFactory {

    /**
     * The Provider defers getting the settings service until a context is actually needed.
     */
    private final Provider<EmailSettingsService> settingsService;

    private final HubContextService contextService;

    @Inject
    EmailErrorFactory(Provider<EmailSettingsService> settingsService, HubContextService contextService) {
        super(EmailException.class);
        this.settingsService = checkNotNull(settingsService);
        this.contextService = checkNotNull(contextService);
    }

    @Override
    protected HubContext createCauseContext(Throwable exception) {
        // Settings are read at error-creation time, so the context reflects whatever settings are
        // stored then.
        return contextService.create(settingsService.get().retrieve());
    }

}
