/*
 * Extends the generic creation schema for defects. A new defect needs the inherited project and
 * type plus a required test case log link, which the defect schema then shows read-only.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.uipath.UiPathIsDefectType;

@ConditionalOperation(UiPathIsDefectType.class)
public class UiPathDefectCreationSchema extends UiPathArtifactCreationSchema {

	public static final Field<ArtifactLink> TEST_CASE_LOG = UiPathFieldBuilders.testCaseLog().required().create();
}
