/*
 * After any scheduled process completes, checks by id whether it was a configuration migration
 * process and, if so, validates the whole configuration again. When validation reports errors, the
 * stored application errors selected from the resolved errors are replaced with the newly found
 * ones. Resolved errors whose cause context refers to a ScheduledProcess are kept out of that
 * selection, so they are left in place.
 */
package com.selvovo.internal.hub.configuration.migration.process;

import com.selvovo.hub.configuration.validation.ConfigurationValidationService;
import com.selvovo.hub.configuration.validation.ValidationResult;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorPredicates;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessListener;
import com.selvovo.hub.process.ScheduledProcessService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationMigrationProcessSuccessListener implements ScheduledProcessListener {
    private final ScheduledProcessService scheduledProcessService;
    private final ConfigurationValidationService configurationValidationService;
    private final ApplicationErrorService errorService;

    @Override
    public void scheduledProcessCompleted(String processId) {
        // The process is fetched from ScheduledProcessService by id, so the completed process must
        // still be retrievable there when this listener runs.
        if (isConfigurationMigrationProcess(processId)) {
            ValidationResult validationResult = configurationValidationService.validate();
            // When hasErrors is false the error service is not called at all.
            if (validationResult.hasErrors()) {
                List<ApplicationError> resolvedErrors = getFilteredResolvedErrors(
                        validationResult);
                // The predicate built from the filtered resolved errors chooses which stored
                // errors are replaced, and the validation's new errors are supplied as their
                // replacement.
                errorService.replaceApplicationErrors(ApplicationErrorPredicates.in(resolvedErrors),
                        validationResult.getNewErrors());
            }
        }
    }

    /**
     * For example, a resolved error whose cause context holds handles for some element and a
     * ScheduledProcess is dropped. One whose context has no handles is kept, because allMatch on
     * an empty stream is true.
     */
    private List<ApplicationError> getFilteredResolvedErrors(ValidationResult validationResult) {
        return validationResult.getResolvedErrors().stream()
                // Keep only resolved errors whose cause context references no ScheduledProcess
                .filter(e -> e.getCauseContext().getElementHandles().stream()
                        .allMatch(handle -> !handle.getElementClass().equals(ScheduledProcess.class)))
                .collect(Collectors.toList());
    }

    private boolean isConfigurationMigrationProcess(String processId) {
        return ConfigurationMigrationProcess.TYPE.equals(scheduledProcessService.retrieve(processId).getType());
    }

    public ConfigurationMigrationProcessSuccessListener(ScheduledProcessService scheduledProcessService,
            ConfigurationValidationService configurationValidationService,
            ApplicationErrorService errorService) {
        this.scheduledProcessService = scheduledProcessService;
        this.configurationValidationService = configurationValidationService;
        this.errorService = errorService;
    }
}
