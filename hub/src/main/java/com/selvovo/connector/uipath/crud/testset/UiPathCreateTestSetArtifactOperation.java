/*
 * Registers the shared create operation for test-set artifacts, used only when UiPathIsTestSetType
 * matches; it adds no behaviour of its own.
 */
package com.selvovo.connector.uipath.crud.testset;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.uipath.UiPathIsTestSetType;
import com.selvovo.connector.uipath.crud.UiPathCreateArtifactOperation;

@ConditionalOperation(UiPathIsTestSetType.class)
public class UiPathCreateTestSetArtifactOperation extends UiPathCreateArtifactOperation {

}
