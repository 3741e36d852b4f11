/*
 * Operation condition satisfied only by entities whose TYPE id resolves to TASK; the lookup
 * returns null for unknown ids, giving false.
 */
package com.selvovo.connector.atlassian.jiraalign;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.OperationCondition;

public class JiraAlignIsTaskType implements OperationCondition {

	@Override
	public boolean isSatisfied(Entity artifact) {
		return JiraAlignTypes.TASK.equals(JiraAlignTypes.fromValueWithLabel(artifact.getAttributeChecked(ArtifactFields.TYPE)));
	}

}
