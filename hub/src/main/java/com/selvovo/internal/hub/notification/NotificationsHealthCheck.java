/*
 * Health check named notificationSettingsValid that, on each run, loads the current email settings
 * and asks the connection verifier to test them. An error in the returned status makes the check
 * unhealthy with the status message as its text; any other status makes it healthy.
 */
package com.selvovo.internal.hub.notification;

import com.codahale.metrics.health.HealthCheck;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.health.NamedHealthCheck;
import com.selvovo.hub.notification.mail.EmailServerConnectionVerifier;
import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.hub.notification.settings.EmailSettingsService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class NotificationsHealthCheck extends NamedHealthCheck {

    private final EmailSettingsService emailSettingsService;

    private final EmailServerConnectionVerifier emailServerConnectionVerifier;

    @Inject
    NotificationsHealthCheck(EmailSettingsService emailSettingsService,
            EmailServerConnectionVerifier emailServerConnectionVerifier) {
        this.emailSettingsService = emailSettingsService;
        this.emailServerConnectionVerifier = emailServerConnectionVerifier;
    }

    @Override
    public String getName() {
        return "notificationSettingsValid";
    }

    @Override
    public HealthCheck.Result checkHealth() {
        EmailSettings emailSettings = emailSettingsService.retrieve();
        ValidationStatus status = emailServerConnectionVerifier.testConnection(emailSettings);

        // Any status without an error counts as healthy, whatever else it holds.
        if (status.isError()) {
            return HealthCheck.Result.unhealthy(status.getMessage());
        } else {
            return HealthCheck.Result.healthy();
        }
    }

    @Override
    public boolean isDatabaseRequired() {
        return true;
    }

}
