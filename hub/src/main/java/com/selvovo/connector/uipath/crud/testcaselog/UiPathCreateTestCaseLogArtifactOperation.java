/*
 * Turns a newly created test case log into an artifact handle whose ID is the synthetic path built
 * from the returned item. Later retrieve calls parse the test execution, test case, log and
 * variation back out of that ID. The base create operation supplies the item; only the
 * construction of the handle is specialised here.
 */
package com.selvovo.connector.uipath.crud.testcaselog;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.uipath.UiPathIsTestCaseLogType;
import com.selvovo.connector.uipath.crud.UiPathCreateArtifactOperation;
import com.selvovo.connector.uipath.model.UiPathItem;
import com.selvovo.connector.uipath.schema.UiPathArtifactHandleSchema;

/**
 * Builds the handle of a created test case log from a synthetic ID derived from the item.
 */
@ConditionalOperation(UiPathIsTestCaseLogType.class)
public class UiPathCreateTestCaseLogArtifactOperation extends UiPathCreateArtifactOperation {
    @Override
    protected ArtifactHandle toArtifactHandle(final ArtifactDelta delta, final UiPathItem item) {
        final Artifact input = delta.toArtifact();
        final ValueWithLabel project = input.getAttributeChecked(ArtifactFields.PROJECT);
        final ValueWithLabel type = input.getAttributeChecked(ArtifactFields.TYPE);

        final ArtifactHandleBuilder builder = newHandleBuilder();
        final ToEntityValueConversion conversion = conversions.forEntity(builder);
        // The handle ID is the composite string, not the item's own ID; the retrieve operation
        // splits it on slashes to rebuild its lookup URL.
        conversion.convert(UiPathTestCaseLogIdBuilder.buildSyntheticTestCaseLogId(item)).applyTo(
                UiPathArtifactHandleSchema.ID);
        // Type and project are copied from the incoming delta rather than read from the created
        // item.
        conversion.convert(type).applyTo(UiPathArtifactHandleSchema.TYPE);
        conversion.convert(project).applyTo(UiPathArtifactHandleSchema.PROJECT);

        return builder.create();
    }
}
