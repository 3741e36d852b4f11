/*
 * Creates defects, applying only when the artifact is a defect type. The payload is not built from
 * the changed fields; it holds the test execution, test case and variation ids decoded from the
 * synthetic id of the linked test case log.
 */
package com.selvovo.connector.uipath.crud.defect;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.uipath.UiPathIsDefectType;
import com.selvovo.connector.uipath.crud.UiPathCreateArtifactOperation;
import com.selvovo.connector.uipath.crud.testcaselog.UiPathTestCaseLogIdBuilder;
import com.selvovo.connector.uipath.schema.UiPathArtifactHandleSchema;
import com.selvovo.connector.uipath.schema.UiPathDefectCreationSchema;

import java.util.Map;

@ConditionalOperation(UiPathIsDefectType.class)
public class UiPathCreateDefectArtifactOperation extends UiPathCreateArtifactOperation {

    @Override
    protected Map<String, Object> toPayload(ArtifactDelta delta) {
        // A defect cannot be created without a test case log link, since getAttributeChecked
        // requires it.
        ArtifactHandle testCaseLog = delta.toArtifact()
            .getAttributeChecked(UiPathDefectCreationSchema.TEST_CASE_LOG).getTarget();
        String syntheticId = testCaseLog.getAttributeChecked(UiPathArtifactHandleSchema.ID);
        try {

            // Each of the three ids is decoded from the same synthetic id, and ImmutableMap.of
            // rejects null values.
            return ImmutableMap.of("testExecutionId", UiPathTestCaseLogIdBuilder.getTestExecutionId(syntheticId),
                "testCaseId", UiPathTestCaseLogIdBuilder.getTestCaseId(syntheticId),
                "variationId", UiPathTestCaseLogIdBuilder.getVariationId(syntheticId));
        } catch (ArtifactNotFoundException e) {
            // A failed decode is reported against the linked test case log handle, not the defect,
            // and keeps the cause.
            throw new LinkedArtifactNotFoundException(testCaseLog,
                "Could not create defect due to incomplete test case log information.", e);
        }
    }

}
