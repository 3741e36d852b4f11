/*
 * Checks that the source and target test step lists have equal size, recording a mismatch in a
 * ValidationStatus and then throwing ValidationException carrying that status.
 */
package com.selvovo.internal.hub.sync.teststeps;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.association.teststep.TestStepHandle;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Validates that the source and target lists of test steps have the same size.
 */
@Component
class TestStepAssociationValidator {

    public void validateTestStepAssociations(List<TestStepHandle> sourceTestSteps,
            List<TestStepHandle> targetTestSteps) throws ValidationException {
        ValidationStatus status = new ValidationStatus();
        checkSize(sourceTestSteps, targetTestSteps, status);

        // Only checkSize can add an error, so for example three source steps against two target
        // steps throw, while equal sizes return normally.
        if (status.isError()) {
            throw new ValidationException(status);
        }
    }

    private void checkSize(List<TestStepHandle> sourceTestSteps, List<TestStepHandle> targetTestSteps,
            ValidationStatus status) {
        // Only the counts are compared; the contents and order of the handles are not checked.
        if (sourceTestSteps.size() != targetTestSteps.size()) {
            status.addError(
                    "The target list of test steps has a different size from the source. Please retry the operation.");
        }
    }

}
