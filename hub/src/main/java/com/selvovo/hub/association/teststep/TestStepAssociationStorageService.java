/*
 * Declares storage for test-step associations: creation, Optional lookup and deletion, each
 * addressed by a step handle plus an integration id.
 */
package com.selvovo.hub.association.teststep;

import java.util.Optional;

public interface TestStepAssociationStorageService {

    void createAssociation(TestStepHandle testStepHandle, TestStepHandle assocTestStepHandle, String integrationId);

    Optional<TestStepAssociation> getAssociatedTestStep(TestStepHandle testStepHandle, String integrationId);

    void deleteAssociation(TestStepHandle testStepHandle, String integrationId);
}
