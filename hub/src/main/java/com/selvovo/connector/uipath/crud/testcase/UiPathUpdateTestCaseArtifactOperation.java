/*
 * Pushes test step changes and test set membership changes to UiPath for an updated test case,
 * through the updateAdditonalFields hook. Each part runs only when the delta's changed fields
 * include its field: steps are matched by field template, test sets by equality with the field
 * itself. Step work goes to a UiPathTestStepUpdater built for the call. Test set work sends assign
 * and unassign POSTs against each affected test set, carrying this test case's id taken from the
 * delta's artifact. Both parts use the inherited client.
 */
package com.selvovo.connector.uipath.crud.testcase;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ContainerLinksDelta;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.connector.uipath.UiPathIsTestCaseType;
import com.selvovo.connector.uipath.crud.UiPathUpdateArtifactOperation;
import com.selvovo.connector.uipath.schema.UiPathArtifactHandleSchema;
import com.selvovo.connector.uipath.schema.UiPathArtifactSchema;
import com.selvovo.connector.uipath.schema.UiPathTestCaseSchema;

import java.util.List;

/**
 * Test-case-only update that writes test steps and test set assignments after the base fields.
 */
@ConditionalOperation(UiPathIsTestCaseType.class)
public class UiPathUpdateTestCaseArtifactOperation extends UiPathUpdateArtifactOperation {

    @Override
    protected void updateAdditonalFields(ArtifactDelta artifactDelta) {
        // Steps are handled before test sets, and a failure in the step update stops the test set
        // update from running.
        updateTestSteps(artifactDelta);
        updateTestSets(artifactDelta);
    }

    private void updateTestSteps(ArtifactDelta artifactDelta) {
        if (shouldUpdateTestSteps(artifactDelta)) {
            // A new updater is built for each call, reading the test case id and step delta from
            // this delta, so no step state carries over between updates. Its constructor fails
            // through the checked getter if the artifact has no id.
            new UiPathTestStepUpdater(artifactDelta, conversions, client).updateTestSteps();
        }
    }

    /**
     * Steps are rewritten only when the changed fields include the test steps template.
     */
    private boolean shouldUpdateTestSteps(ArtifactDelta artifactDelta) {
        return artifactDelta.getChangedFields().stream().anyMatch(FieldPredicates.fieldTemplate(TestManagementFields.TEST_STEPS));
    }

    /**
     * Unassignments run before assignments so a set removed and re-added ends up assigned.
     */
    private void updateTestSets(ArtifactDelta artifactDelta) {
        if (shouldUpdateTestSets(artifactDelta)) {
            ContainerLinksDelta delta = artifactDelta.getContainerLinksDelta(UiPathTestCaseSchema.TEST_SETS);
            if (!delta.getRemovedValues().isEmpty()) {
                unassignTestCaseFromTestSets(delta.getRemovedValues(), artifactDelta);
            }
            if (!delta.getNewValues().isEmpty()) {
                assignTestCaseToTestSets(delta.getNewValues(), artifactDelta);
            }
        }
    }

    private boolean shouldUpdateTestSets(ArtifactDelta artifactDelta) {
        // Unlike the step check, this matches the test sets field by equality instead of by field
        // template.
        return artifactDelta.getChangedFields().stream().anyMatch(FieldPredicates.isEqual(UiPathTestCaseSchema.TEST_SETS));
    }

    private void unassignTestCaseFromTestSets(List<ContainerLink> removedValues, ArtifactDelta artifactDelta) {
        updateTestSetsForTestCase(removedValues, "unassigntestcases", artifactDelta);
    }

    private void assignTestCaseToTestSets(List<ContainerLink> newValues, ArtifactDelta artifactDelta) {
        updateTestSetsForTestCase(newValues, "assigntestcases", artifactDelta);
    }

    /**
     * One POST per test set, each carrying a single-element list with this test case's id.
     */
    private void updateTestSetsForTestCase(List<ContainerLink> links, String endpoint, ArtifactDelta artifactDelta) {
        for (ContainerLink link : links) {
            // The link's target id fills the test set segment and the endpoint picks assign or
            // unassign; for example, two removed sets produce two unassign POSTs.
            client.createPost("/{#projectId}/testsets/{testSetId}/{endpoint}", getContainerLinkId(link), endpoint)
                    .execute(Void.class, List.of(artifactDelta.toArtifact().getAttributeChecked(UiPathArtifactSchema.ID)));
        }
    }

    /**
     * checkNotNull throws NullPointerException if the link has no target.
     */
    private String getContainerLinkId(ContainerLink link) {
        return Preconditions.checkNotNull(link.getTarget()).getAttributeChecked(UiPathArtifactHandleSchema.ID);
    }
}
