/*
 * Extends the generic UiPath retrieve step for test cases with four extra attributes: linked
 * requirements, test case logs, test steps, and the test sets the case is assigned to. Each
 * attribute is fetched only when the retrieval profile requests that field. Requirement and log
 * ids become ArtifactLinks through the inherited toArtifactLink. Steps pass through the inherited
 * convertTestSteps. Test sets become ContainerLinks whose target handle is built fresh and carries
 * the working copy's project.
 */
package com.selvovo.connector.uipath.crud.testcase;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.connector.uipath.UiPathIsTestCaseType;
import com.selvovo.connector.uipath.crud.UiPathRetrieveArtifactOperation;
import com.selvovo.connector.uipath.crud.testcaselog.UiPathTestCaseLogIdBuilder;
import com.selvovo.connector.uipath.model.UiPathData;
import com.selvovo.connector.uipath.model.UiPathItem;
import com.selvovo.connector.uipath.model.UiPathTestStep;
import com.selvovo.connector.uipath.options.UiPathTypes;
import com.selvovo.connector.uipath.rest.UiPathPaginationStrategy;
import com.selvovo.connector.uipath.schema.UiPathArtifactHandleSchema;
import com.selvovo.connector.uipath.schema.UiPathTestCaseSchema;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

@ConditionalOperation(UiPathIsTestCaseType.class)
public class UiPathRetrieveTestCaseArtifactOperation extends UiPathRetrieveArtifactOperation {

    @Override
    protected void retrieveAdditionalFields(ArtifactWorkingCopy workingCopy) {
        retrieveAndConvertRequirements(workingCopy);
        retrieveAndConvertTestCaseLogs(workingCopy);
        retrieveAndConvertTestSteps(workingCopy);
        retrieveAndConvertTestSets(workingCopy);
    }

    private void retrieveAndConvertRequirements(ArtifactWorkingCopy workingCopy) {
        if (profile.shouldRetrieve(UiPathTestCaseSchema.REQUIREMENTS)) {
            List<ArtifactLink> links = fetchRequirements().stream()
                    .map(id -> toArtifactLink(id, UiPathTypes.REQUIREMENT, workingCopy)).collect(Collectors.toList());
            workingCopy.setAttribute(UiPathTestCaseSchema.REQUIREMENTS, links);
        }
    }

    @SuppressWarnings("unchecked")
    private List<String> fetchRequirements() {
        // The response is bound to a raw List and used as a list of requirement id strings, which
        // is why the unchecked warning is suppressed.
        return client.doGet("/{#projectId}/testcases/{#id}/assignedrequirementids", List.class);
    }

    private void retrieveAndConvertTestCaseLogs(ArtifactWorkingCopy workingCopy) {
        if (profile.shouldRetrieve(UiPathTestCaseSchema.TEST_CASE_LOGS)) {
            List<ArtifactLink> links = fetchTestCaseLogs().stream()
                    .map(id -> toArtifactLink(id, UiPathTypes.TEST_CASE_LOG, workingCopy))
                    .collect(Collectors.toList());
            workingCopy.setAttribute(UiPathTestCaseSchema.TEST_CASE_LOGS, links);
        }
    }

    /**
     * Reads the paged endpoint with the UiPath pagination strategy, using getData to take the
     * items from each page. Each item is turned into a synthetic test case log id, and items for
     * which the builder returns null are dropped. The resulting link list can therefore be shorter
     * than the number of items returned.
     */
    private List<String> fetchTestCaseLogs() {
        return client
                .doGetPaged("/{#projectId}/testcaselogs/testcase/{#id}/paged", UiPathData.UiPathItems.class,
                        new UiPathPaginationStrategy(), UiPathData::getData)
                .stream()
                .map(item -> UiPathTestCaseLogIdBuilder.buildSyntheticTestCaseLogId(item))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    private void retrieveAndConvertTestSteps(ArtifactWorkingCopy workingCopy) {
        if (profile.shouldRetrieve(TestManagementFields.TEST_STEPS)) {
            // The raw UiPath steps are converted against the working copy before being stored
            // under the generic test-steps field.
            List<UiPathTestStep> testSteps = fetchTestSteps();
            workingCopy.setAttribute(TestManagementFields.TEST_STEPS, convertTestSteps(testSteps, workingCopy));
        }
    }

    private List<UiPathTestStep> fetchTestSteps() {
        // Arrays.asList wraps the returned array in a fixed-size list.
        return Arrays.asList(client.doGet("/{#projectId}/teststeps/testcase/{#id}", UiPathTestStep[].class));
    }

    private void retrieveAndConvertTestSets(ArtifactWorkingCopy workingCopy) {
        if (profile.shouldRetrieve(UiPathTestCaseSchema.TEST_SETS)) {
            // Test sets are stored as container links rather than artifact links, so each entry
            // also carries the set's name as its summary.
            workingCopy.setAttribute(UiPathTestCaseSchema.TEST_SETS, fetchTestSetContainerLinks(workingCopy));
        }
    }

    private List<ContainerLink> fetchTestSetContainerLinks(ArtifactWorkingCopy workingCopy) {
        // Each assigned test set becomes one container link, in the order the server returned
        // them.
        return Arrays.asList(client.doGet("/{#projectId}/testcases/{#id}/assignedtestsets", UiPathItem[].class))
                .stream().map(item -> buildContainerLink(item, workingCopy)).filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    private ContainerLink buildContainerLink(UiPathItem item, ArtifactWorkingCopy workingCopy) {
        // The handle is built from scratch. The project comes from the working copy through a
        // checked read, the type is fixed to test set with its label, and the UiPath id is taken
        // from the item.
        ArtifactHandle handle = newHandleBuilder()
                .setAttribute(ArtifactFields.PROJECT,
                        workingCopy.getAttributeChecked(ArtifactFields.PROJECT))
                .setAttribute(ArtifactFields.TYPE, UiPathTypes.TEST_SET.toValueWithLabel())
                .setAttribute(UiPathArtifactHandleSchema.ID, item.getId()).create();
        // The item's name becomes the link summary, so the set can be shown without a separate
        // lookup.
        return ContainerLink.newBuilder().target(handle).summary(item.getName()).create();
    }
}
