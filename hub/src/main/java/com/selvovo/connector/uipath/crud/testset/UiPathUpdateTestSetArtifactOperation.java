/*
 * Updates a test-set artifact by turning changes in its test-case links into assign and unassign
 * calls. The hook reads the link delta for the test-case attribute. It posts removed links to the
 * unassign endpoint and new links to the assign endpoint, each body being the list of target ids.
 */
package com.selvovo.connector.uipath.crud.testset;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactLinksDelta;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.uipath.UiPathIsTestSetType;
import com.selvovo.connector.uipath.crud.UiPathUpdateArtifactOperation;
import com.selvovo.connector.uipath.schema.UiPathArtifactHandleSchema;
import com.selvovo.connector.uipath.schema.UiPathTestSetSchema;

import java.util.List;
import java.util.stream.Collectors;

@ConditionalOperation(UiPathIsTestSetType.class)
public class UiPathUpdateTestSetArtifactOperation extends UiPathUpdateArtifactOperation {

    @Override
    protected void updateAdditonalFields(ArtifactDelta artifactDelta) {
        updateTestCases(artifactDelta);
    }

    private void updateTestCases(ArtifactDelta artifactDelta) {
        ArtifactLinksDelta testCasesDelta = artifactDelta.getArtifactLinksDelta(UiPathTestSetSchema.TEST_CASES);
        // Removals run before additions. Each call is skipped when the delta reports nothing for
        // that side, so an unchanged link list sends no request.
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

    private void updateTestCases(List<ArtifactLink> links, String endpoint) {
        // The endpoint name fills the last path segment, so "assigntestcases" gives
        // /{#projectId}/testsets/{#id}/assigntestcases; the response is discarded as Void.
        client.createPost("/{#projectId}/testsets/{#id}/{endpoint}", endpoint)
                .execute(Void.class, getTestCaseIdsToUpdate(links));
    }

    private List<String> getTestCaseIdsToUpdate(List<ArtifactLink> links) {
        return links.stream()
                .map(link -> link.getTarget().getAttributeChecked(UiPathArtifactHandleSchema.ID))
                .collect(Collectors.toList());
    }
}
