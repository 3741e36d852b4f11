/*
 * Reports which recorded application errors count as resolved for email. When the current settings
 * pass the connection test, it returns every listed error that suspends or blocks services,
 * matches the cause context built from those settings, and is not an authentication failure. When
 * the test fails, it returns an empty set.
 */
package com.selvovo.internal.hub.notification.mail;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorPredicates;
import com.selvovo.hub.error.ApplicationErrorResolver;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.notification.mail.EmailServerConnectionVerifier;
import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.hub.notification.settings.EmailSettingsService;

import java.util.Set;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class EmailErrorResolver extends ApplicationErrorResolver {

    private final ApplicationErrorService errorService;

    private final HubContextService contextService;

    private final EmailSettingsService settingsService;

    private final EmailServerConnectionVerifier connectionVerifier;

    @Inject
    EmailErrorResolver(ApplicationErrorService errorService, HubContextService contextService,
            EmailSettingsService settingsService, EmailServerConnectionVerifier connectionVerifier) {
        this.errorService = checkNotNull(errorService);
        this.contextService = checkNotNull(contextService);
        this.settingsService = checkNotNull(settingsService);
        this.connectionVerifier = checkNotNull(connectionVerifier);
    }

    @Override
    public Set<ApplicationError> resolvedErrors() {
        checkNotNull(errorService);

        EmailSettings settings = settingsService.retrieve();
        ValidationStatus validationStatus = connectionVerifier.testConnection(settings);

        // A failing connection means none of the email errors are reported as resolved.
        if (!validationStatus.isError()) {
            return errorsForEmailSettings(settings);
        } else {
            return ImmutableSet.of();
        }
    }

    private Set<ApplicationError> errorsForEmailSettings(EmailSettings settings) {
        // The context is built from the same settings that just passed the connection test.
        HubContext context = contextService.create(settings);

        // Chained calls group left to right, so the test is (suspends or blocks) and matches
        // context and not authentication; an error that blocks services but has another context
        // fails.
        @SuppressWarnings("unchecked")
        Predicate<ApplicationError> predicate = ApplicationErrorPredicates
                .withImpact(ErrorImpact.SUSPENDS_SERVICES)
                .or(ApplicationErrorPredicates.withImpact(ErrorImpact.BLOCKS_SERVICES))
                .and(ApplicationErrorPredicates.matchesCauseContext(context))
                .and(authenticationError().negate());

        // The result is immutable, and errors that are equal collapse into one entry.
        return errorService.listApplicationErrors().stream().filter(predicate)
                .collect(ImmutableSet.toImmutableSet());
    }

    private Predicate<ApplicationError> authenticationError() {
        // Compares codes, so any error carrying the authentication-failed code is excluded,
        // whatever its type.
        return e -> e.getCode().equals(EmailErrorType.AUTHENTICATION_FAILED.getCode());
    }

}
