/*
 * Reuses the generic UiPath create operation unchanged and applies it to requirement artifacts
 * through the conditional-operation annotation.
 */
package com.selvovo.connector.uipath.crud.requirement;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.uipath.UiPathIsRequirementType;
import com.selvovo.connector.uipath.crud.UiPathCreateArtifactOperation;

@ConditionalOperation(UiPathIsRequirementType.class)
public class UiPathCreateRequirementArtifactOperation extends UiPathCreateArtifactOperation {

}
