/*
 * Extends the generic UiPath retrieve step for requirements by adding two link attributes to the
 * working copy: assigned test cases and related defects. Each list comes from its own GET request,
 * which is sent only when the retrieval profile asks for that field. Each returned id becomes an
 * ArtifactLink of the matching UiPath type through the inherited toArtifactLink, with the working
 * copy passed along.
 */
package com.selvovo.connector.uipath.crud.requirement;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.uipath.UiPathIsRequirementType;
import com.selvovo.connector.uipath.crud.UiPathRetrieveArtifactOperation;
import com.selvovo.connector.uipath.model.UiPathItem;
import com.selvovo.connector.uipath.options.UiPathTypes;
import com.selvovo.connector.uipath.schema.UiPathRequirementSchema;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@ConditionalOperation(UiPathIsRequirementType.class)
public class UiPathRetrieveRequirementArtifactOperation extends UiPathRetrieveArtifactOperation {

    @Override
    protected void retrieveAdditionalFields(ArtifactWorkingCopy workingCopy) {
        retrieveAndConvertTestCases(workingCopy);
        retrieveAndConvertDefects(workingCopy);
    }

    private void retrieveAndConvertTestCases(ArtifactWorkingCopy workingCopy) {
        // When the profile does not request test cases, no request is sent and the attribute is
        // not set.
        if (profile.shouldRetrieve(UiPathRequirementSchema.TEST_CASES)) {
            List<ArtifactLink> links = fetchTestCases().stream()
                    .map(id -> toArtifactLink(id, UiPathTypes.TEST_CASE, workingCopy))
                    .collect(Collectors.toList());
            workingCopy.setAttribute(UiPathRequirementSchema.TEST_CASES, links);
        }
    }

    @SuppressWarnings("unchecked")
    private List<String> fetchTestCases() {
        // The response is bound to a raw List and used as a list of test case id strings, which is
        // why the unchecked warning is suppressed.
        return client.doGet("/{#projectId}/requirements/{#id}/assignedtestcaseids", List.class);
    }

    private void retrieveAndConvertDefects(ArtifactWorkingCopy workingCopy) {
        if (profile.shouldRetrieve(UiPathRequirementSchema.DEFECTS)) {
            // Defects come back as item objects rather than bare ids, so only each item's id is
            // kept for the link.
            UiPathItem[] items = client.doGet("/{#projectId}/requirements/{#id}/relateddefects", UiPathItem[].class);
            List<ArtifactLink> defects = Arrays.stream(items)
                    .map(item -> toArtifactLink(item.getId(), UiPathTypes.DEFECT, workingCopy))
                    .collect(Collectors.toList());
            workingCopy.setAttribute(UiPathRequirementSchema.DEFECTS, defects);
        }
    }

}
