/*
 * Extends test execution retrieval with links to the test cases the execution ran. The links are
 * found by listing the execution's test case logs and collecting each log's test case ID.
 */
package com.selvovo.connector.uipath.crud.testexecution;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.uipath.UiPathIsTestExecutionType;
import com.selvovo.connector.uipath.crud.UiPathRetrieveArtifactOperation;
import com.selvovo.connector.uipath.model.UiPathData;
import com.selvovo.connector.uipath.options.UiPathTypes;
import com.selvovo.connector.uipath.rest.UiPathPaginationStrategy;
import com.selvovo.connector.uipath.schema.UiPathTestExecutionSchema;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

@ConditionalOperation(UiPathIsTestExecutionType.class)
public class UiPathRetrieveTestExecutionArtifactOperation extends UiPathRetrieveArtifactOperation {

    @Override
    protected void retrieveAdditionalFields(final ArtifactWorkingCopy workingCopy) {
        // The paged listing is requested only when the profile asks for TEST_CASES.
        if (profile.shouldRetrieve(UiPathTestExecutionSchema.TEST_CASES)) {
            retrieveAndConvertTestCases(workingCopy);
        }
    }

    private void retrieveAndConvertTestCases(final ArtifactWorkingCopy workingCopy) {
        // Links are not deduplicated, so a test case with several logs in this execution appears
        // once per log.
        final List<ArtifactLink> links = fetchTestCaseIds().stream() //
                .map(id -> toArtifactLink(id, UiPathTypes.TEST_CASE, workingCopy)) //
                .collect(Collectors.toList());
        // The attribute is replaced with the full list, which is empty when no log carries a test
        // case ID.
        workingCopy.setAttribute(UiPathTestExecutionSchema.TEST_CASES, links);
    }

    private List<String> fetchTestCaseIds() {
        // Lists the execution's test case logs through the paged endpoint; logs without a
        // testCaseId are dropped rather than producing a link.
        return client.doGetPaged("/{#projectId}/testcaselogs/testexecution/{#id}/paged",
                UiPathData.UiPathItems.class, new UiPathPaginationStrategy(), UiPathData::getData).stream() //
                .map(item -> item.<String> getAttribute("testCaseId")) //
                .filter(Objects::nonNull) //
                .collect(Collectors.toList());
    }
}
