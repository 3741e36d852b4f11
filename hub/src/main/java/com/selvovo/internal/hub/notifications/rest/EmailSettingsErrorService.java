/*
 * Removes application errors whose cause context overlaps the context built from the currently
 * stored email settings. That context is rebuilt from a fresh retrieval each time the predicate is
 * made, so which errors match depends on what is stored at that moment.
 */
package com.selvovo.internal.hub.notifications.rest;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.notification.settings.EmailSettingsService;

import java.util.function.Predicate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class EmailSettingsErrorService {

    private final HubContextService contextService;
    private final ApplicationErrorService errorService;
    private final EmailSettingsService settingsService;

    @Inject
    EmailSettingsErrorService(HubContextService contextService, ApplicationErrorService errorService,
            EmailSettingsService settingsService) {
        this.contextService = contextService;
        this.errorService = errorService;
        this.settingsService = settingsService;
    }

    public void removeAllEmailRelatedErrors() {
        errorService.removeApplicationErrors(matchesEmailSettingsContext());
    }

    private Predicate<ApplicationError> matchesEmailSettingsContext() {
        HubContext settingsContext = contextService.create(settingsService.retrieve());
        // An error matches when its cause context shares any element with the settings context; an
        // empty intersection keeps the error.
        return e -> !e.getCauseContext().intersection(settingsContext).isEmpty();
    }
}
