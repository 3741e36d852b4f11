/*
 * Applies only label changes to an existing test case log; updateArtifact ignores every other
 * changed field in the delta. Labels are reconciled by comparing the original and new lists and
 * issuing one unassign or assign call per difference, keyed by the formatted ID.
 */
package com.selvovo.connector.uipath.crud.testcaselog;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.uipath.UiPathIsTestCaseLogType;
import com.selvovo.connector.uipath.crud.UiPathUpdateArtifactOperation;
import com.selvovo.connector.uipath.schema.UiPathFieldTemplates;
import com.selvovo.connector.uipath.schema.UiPathTestCaseLogSchema;

import java.util.List;

@ConditionalOperation(UiPathIsTestCaseLogType.class)
public class UiPathUpdateTestCaseLogOperation extends UiPathUpdateArtifactOperation {

    @Override
    protected void updateArtifact(final ArtifactDelta artifactDelta) throws ArtifactNotFoundException {
        updateLabels(artifactDelta);
    }

    private void updateLabels(final ArtifactDelta artifactDelta) {
        // When the labels have not changed, no requests are made at all.
        if (!artifactDelta.getChangedFields().contains(UiPathTestCaseLogSchema.LABELS)) {
            return;
        }
        final Artifact artifact = artifactDelta.toArtifact();
        // A labels change with no recorded original value fails here with NullPointerException.
        final List<ValueWithLabel> original = Preconditions.checkNotNull(
                artifactDelta.getChangedFieldOriginalValue(UiPathTestCaseLogSchema.LABELS));
        final List<ValueWithLabel> toUpdate = artifactDelta.toArtifact().getAttributeChecked(UiPathFieldTemplates.LABELS);
        final String id = artifact.getAttributeChecked(UiPathTestCaseLogSchema.FORMATTED_ID);

        // Removals run before additions. With original [A, B] and new [B, C], A is unassigned and
        // then C is assigned, while B is left untouched.
        original.stream() //
                .filter(vwl -> !toUpdate.contains(vwl)) //
                .forEach(vwl -> unassignLabel(vwl, id));

        toUpdate.stream() //
                .filter(vwl -> !original.contains(vwl)) //
                .forEach(vwl -> assignLabel(artifact, vwl, id));
    }
}
