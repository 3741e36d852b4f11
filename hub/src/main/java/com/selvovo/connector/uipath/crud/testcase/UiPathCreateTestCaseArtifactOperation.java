/*
 * Reuses the generic UiPath create operation unchanged and applies it to test case artifacts
 * through the conditional-operation annotation.
 */
package com.selvovo.connector.uipath.crud.testcase;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.uipath.UiPathIsTestCaseType;
import com.selvovo.connector.uipath.crud.UiPathCreateArtifactOperation;

@ConditionalOperation(UiPathIsTestCaseType.class)
public class UiPathCreateTestCaseArtifactOperation extends UiPathCreateArtifactOperation {

}
