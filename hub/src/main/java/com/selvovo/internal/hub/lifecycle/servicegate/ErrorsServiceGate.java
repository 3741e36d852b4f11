/*
 * Refuses processing when the application error service lists any error that blocks or suspends
 * services and whose cause context matches the given context.
 */
package com.selvovo.internal.hub.lifecycle.servicegate;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorPredicates;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.lifecycle.ServiceGate;

import java.util.function.Predicate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ErrorsServiceGate implements ServiceGate {

    private final ApplicationErrorService errorService;

    @Inject
    ErrorsServiceGate(ApplicationErrorService errorService) {
        this.errorService = checkNotNull(errorService);
    }

    @Override
    public boolean canProcess(HubContext context) {
        // The chain reads (blocks or suspends) and matches-context: an error with either impact
        // counts only when its cause context matches. With no listed errors, anyMatch is false and
        // processing is allowed.
        Predicate<ApplicationError> predicate = ApplicationErrorPredicates.withImpact(ErrorImpact.BLOCKS_SERVICES)
                .or(ApplicationErrorPredicates.withImpact(ErrorImpact.SUSPENDS_SERVICES))
                .and(ApplicationErrorPredicates.matchesCauseContext(context));
        // test that no applicable error exists!
        return !errorService.listApplicationErrors().stream().anyMatch(predicate);
    }
}
