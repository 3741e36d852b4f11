/*
 * Operation condition satisfied only when UiPathTypes classifies the given entity as a test
 * execution, so an operation can be limited to that type.
 */
package com.selvovo.connector.uipath;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.connector.uipath.options.UiPathTypes;

public class UiPathIsTestExecutionType implements OperationCondition {

	@Override
	public boolean isSatisfied(Entity entity) {
		return UiPathTypes.isTestExecution(entity);
	}

}
