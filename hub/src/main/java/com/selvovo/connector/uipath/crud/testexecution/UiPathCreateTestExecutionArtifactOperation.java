/*
 * Creates a test execution by starting a run of the test set linked from the delta, and returns
 * the item that the start request produces.
 */
package com.selvovo.connector.uipath.crud.testexecution;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.uipath.UiPathIsTestExecutionType;
import com.selvovo.connector.uipath.crud.UiPathCreateArtifactOperation;
import com.selvovo.connector.uipath.model.UiPathItem;
import com.selvovo.connector.uipath.schema.UiPathArtifactHandleSchema;
import com.selvovo.connector.uipath.schema.UiPathFieldTemplates;

// Executions are started from their test set with a POST to /testsets/{testSetId}/startexecute.
@ConditionalOperation(UiPathIsTestExecutionType.class)
public class UiPathCreateTestExecutionArtifactOperation extends UiPathCreateArtifactOperation {

    @Override
    protected UiPathItem createUiPathItem(final ArtifactDelta delta) {
        final Artifact artifact = delta.toArtifact();
        // Follows the TEST_SET link to its target handle and takes that handle's ID; this is the
        // only value read from the delta here.
        final String testSetId = artifact.getAttributeChecked(UiPathFieldTemplates.TEST_SET).getTarget()
                .getAttributeChecked(UiPathArtifactHandleSchema.ID);
        // The response payload is taken as the created item.
        return client.createPost("/{#projectId}/testsets/{testSetId}/startexecute", testSetId).execute(UiPathItem.class)
                .getPayload();
    }
}
