/*
 * Holds an immutable link from one test step to an associated test step under an integration id.
 * The constructor rejects nulls, so every getter returns a non-null value.
 */
package com.selvovo.hub.association.teststep;

import com.google.common.base.Preconditions;

public class TestStepAssociation {

    private final TestStepHandle testStepHandle;
    private final TestStepHandle assocTestStepHandle;
    private final String integrationId;

    /**
     * Each checkNotNull throws NullPointerException on a null argument, so no instance is ever
     * created with a null field.
     */
    public TestStepAssociation(TestStepHandle testStepHandle, TestStepHandle assocTestStepHandle, String integrationId) {
        this.testStepHandle = Preconditions.checkNotNull(testStepHandle);
        this.assocTestStepHandle = Preconditions.checkNotNull(assocTestStepHandle);
        this.integrationId = Preconditions.checkNotNull(integrationId);
    }

    public TestStepHandle getTestStepHandle() {
        return testStepHandle;
    }

    public TestStepHandle getAssociatedTestStepHandle() {
        return assocTestStepHandle;
    }

    public String getIntegrationId() {
        return integrationId;
    }

}
