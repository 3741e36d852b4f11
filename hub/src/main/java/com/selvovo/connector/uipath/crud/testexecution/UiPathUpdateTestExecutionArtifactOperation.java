/*
 * Registers the inherited update behaviour, unchanged, for test execution artifacts only; the
 * class adds no logic of its own.
 */
package com.selvovo.connector.uipath.crud.testexecution;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.uipath.UiPathIsTestExecutionType;
import com.selvovo.connector.uipath.crud.UiPathUpdateArtifactOperation;

@ConditionalOperation(UiPathIsTestExecutionType.class)
public class UiPathUpdateTestExecutionArtifactOperation extends UiPathUpdateArtifactOperation {
}
