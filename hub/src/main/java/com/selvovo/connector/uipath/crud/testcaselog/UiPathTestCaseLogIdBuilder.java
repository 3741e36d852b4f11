/*
 * Encodes the identifiers needed to locate a test case log into one slash-separated string and
 * parses them back out. buildSyntheticTestCaseLogId runs when a handle is created, and the getters
 * split the same string again on each retrieve.
 */
package com.selvovo.connector.uipath.crud.testcaselog;

import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.connector.uipath.model.UiPathItem;

// Synthetic IDs take the format "testExecutionId/testCaseId/testCaseLogId", optionally followed by "/variationId".
public class UiPathTestCaseLogIdBuilder {

    public static String buildSyntheticTestCaseLogId(final UiPathItem item) {
        final StringBuilder sb = new StringBuilder();
        sb.append(item.getAttribute("testExecutionId")) //
                .append("/") //
                .append(item.getAttribute("testCaseId")) //
                .append("/") //
                .append(item.getId());
        // The variation segment is appended only when it is non-empty, so IDs have either three or
        // four segments.
        if (!Strings.isNullOrEmpty(item.<String>getAttribute("variationId"))) {
            sb.append("/").append(item.<String>getAttribute("variationId"));
        }
        return sb.toString();
    }

    public static String getTestExecutionId(final String syntheticTestCaseLogId) {
        return splitSyntheticId(syntheticTestCaseLogId)[0];
    }

    public static String getTestCaseId(final String syntheticTestCaseLogId) {
        return splitSyntheticId(syntheticTestCaseLogId)[1];
    }

    public static String getVariationId(final String syntheticTestCaseLogId) {
        final String[] syntheticId = splitSyntheticId(syntheticTestCaseLogId);
        // "e1/c2/l3" gives "", and "e1/c2/l3/v4" gives "v4".
        return (syntheticId.length == 4) ? syntheticId[3] : "";
    }

    public static String getTestCaseLogId(final String syntheticTestCaseLogId) {
        return splitSyntheticId(syntheticTestCaseLogId)[2];
    }

    private static String[] splitSyntheticId(final String syntheticTestCaseLogId) {
        // String.split drops trailing empty parts, so "e1/c2/l3/" still counts as three segments.
        final String[] syntheticId = syntheticTestCaseLogId.split("/");
        // Any other count, such as "e1/c2", is reported as not found, so every getter fails the
        // same way on a malformed ID.
        if (syntheticId.length == 3 || syntheticId.length == 4) {
            return syntheticId;
        } else {
            throw new ArtifactNotFoundException(
                    "Unable to retrieve Test Case Log due to incomplete identifying information");
        }
    }
}
