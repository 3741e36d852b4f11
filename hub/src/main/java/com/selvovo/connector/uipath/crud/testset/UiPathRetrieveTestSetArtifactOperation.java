/*
 * Retrieves a test-set artifact through the inherited retrieve flow and, when the profile asks for
 * them, adds the test cases assigned to the set. The overridden hook checks the profile, the fetch
 * issues a GET for the assigned test-case ids, and each id becomes a test-case link stored on the
 * working copy.
 */
package com.selvovo.connector.uipath.crud.testset;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.uipath.UiPathIsTestSetType;
import com.selvovo.connector.uipath.crud.UiPathRetrieveArtifactOperation;
import com.selvovo.connector.uipath.options.UiPathTypes;
import com.selvovo.connector.uipath.schema.UiPathTestSetSchema;

import java.util.List;
import java.util.stream.Collectors;

@ConditionalOperation(UiPathIsTestSetType.class)
public class UiPathRetrieveTestSetArtifactOperation extends UiPathRetrieveArtifactOperation {

    @Override
    protected void retrieveAdditionalFields(ArtifactWorkingCopy workingCopy) {
        // The extra request is made only when the profile requests the test-case attribute;
        // otherwise the attribute stays unset.
        if (profile.shouldRetrieve(UiPathTestSetSchema.TEST_CASES)) {
            retrieveAndConvertTestCases(workingCopy);
        }
    }

    private void retrieveAndConvertTestCases(ArtifactWorkingCopy workingCopy) {
        List<ArtifactLink> links = fetchTestCases().stream()
                .map(id -> toArtifactLink(id, UiPathTypes.TEST_CASE, workingCopy))
                .collect(Collectors.toList());
        workingCopy.setAttribute(UiPathTestSetSchema.TEST_CASES, links);
    }

    private List<String> fetchTestCases() {
        // The response is read as a raw List, and its elements are treated as test-case id
        // strings.
        return client.doGet("/{#projectId}/testsets/{#id}/assignedtestcaseids", List.class);
    }
}
