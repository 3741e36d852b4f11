/*
 * Sends changes to a requirement's test-case links to UiPath during an update. It reads the delta
 * for the test-case field and posts the removed link targets to the unassign endpoint. It then
 * posts the new targets to the assign endpoint, each as one batch request carrying the target ids.
 */
package com.selvovo.connector.uipath.crud.requirement;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactLinksDelta;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.uipath.UiPathIsRequirementType;
import com.selvovo.connector.uipath.crud.UiPathUpdateArtifactOperation;
import com.selvovo.connector.uipath.model.UiPathTestCases;
import com.selvovo.connector.uipath.schema.UiPathArtifactHandleSchema;
import com.selvovo.connector.uipath.schema.UiPathRequirementSchema;

import java.util.List;
import java.util.stream.Collectors;

@ConditionalOperation(UiPathIsRequirementType.class)
public class UiPathUpdateRequirementArtifactOperation extends UiPathUpdateArtifactOperation {

    @Override
    protected void updateAdditonalFields(ArtifactDelta artifactDelta) {
        updateTestCases(artifactDelta);
    }

    private void updateTestCases(ArtifactDelta artifactDelta) {
        ArtifactLinksDelta testCasesDelta = artifactDelta.getArtifactLinksDelta(UiPathRequirementSchema.TEST_CASES);

        // Removal is sent before addition, so for a link that is both removed and added, the
        // assign request is the last one sent.
        if (deltaHasLinkValuesToRemove(testCasesDelta)) {
            removeTestCases(testCasesDelta.getRemovedValues());
        }

        if (deltaHasLinkValuesToAdd(testCasesDelta)) {
            addTestCases(testCasesDelta.getNewValues());
        }
    }

    private void removeTestCases(List<ArtifactLink> removedValues) {
        updateTestCases(removedValues, "unassigntestcases");
    }

    private void addTestCases(List<ArtifactLink> newValues) {
        updateTestCases(newValues, "assigntestcases");
    }

    /**
     * The endpoint name fills the {endpoint} placeholder, and all ids go in one request body. For
     * example, two removed links produce a single unassigntestcases call that carries both ids.
     */
    private void updateTestCases(List<ArtifactLink> links, String endpoint) {
        List<String> ids = links.stream().map(this::getTargetId).collect(Collectors.toList());
        client.createPost("/{#projectId}/requirements/{#id}/{endpoint}", endpoint)
                .execute(Void.class, new UiPathTestCases(ids));
    }

    private String getTargetId(ArtifactLink link) {
        // Reads the linked test case's UiPath id from the link target's handle with a checked
        // lookup.
        return link.getTarget().getAttributeChecked(UiPathArtifactHandleSchema.ID);
    }
}
