/*
 * Defect updates use the shared UiPath update flow unchanged, applying only to defect types.
 */
package com.selvovo.connector.uipath.crud.defect;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.uipath.UiPathIsDefectType;
import com.selvovo.connector.uipath.crud.UiPathUpdateArtifactOperation;

@ConditionalOperation(UiPathIsDefectType.class)
public class UiPathUpdateDefectArtifactOperation extends UiPathUpdateArtifactOperation {
}
