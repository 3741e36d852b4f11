/*
 * Extends the shared artifact schema for requirements, tied through ConditionalOperation to
 * UiPathIsRequirementType. It adds two list-of-link fields for test cases and defects, and neither
 * is marked read-only or required here.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.uipath.UiPathIsRequirementType;

import java.util.List;

@ConditionalOperation(UiPathIsRequirementType.class)
public class UiPathRequirementSchema extends UiPathArtifactSchema {
    public static final Field<List<ArtifactLink>> TEST_CASES = UiPathFieldBuilders.testCases().create();
    public static final Field<List<ArtifactLink>> DEFECTS = UiPathFieldBuilders.defects().create();
}
