/*
 * Finds the application error linked to a scheduled process: it walks all errors from
 * ApplicationErrorService and returns the first whose participant context overlaps the context
 * built from the process, or empty if none does.
 */
package com.selvovo.hub.process;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ScheduledProcessErrorProvider {

    private final ApplicationErrorService applicationErrorService;
    private final HubContextService hubContextService;

    @Inject
    ScheduledProcessErrorProvider(ApplicationErrorService applicationErrorService,
            HubContextService hubContextService) {
        this.applicationErrorService = applicationErrorService;
        this.hubContextService = hubContextService;
    }

    public Optional<ApplicationError> findAssociatedError(ScheduledProcess scheduledProcess) {
        return applicationErrorService
                .listApplicationErrors()
                .stream()
                .filter(e -> contextMatchesElement(e.getParticipantContext(), scheduledProcess))
                .findFirst();
    }

    private boolean contextMatchesElement(HubContext context, Object element) {
        // A match is any non-empty intersection; the element's context is rebuilt through
        // HubContextService for each error tested.
        return !context.intersection(hubContextService.create(element)).isEmpty();
    }

}
