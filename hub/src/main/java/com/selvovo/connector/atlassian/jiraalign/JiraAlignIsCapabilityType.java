/*
 * Operation condition that holds only when the entity's TYPE id resolves to CAPABILITY; an unknown
 * id resolves to null, so the condition is false instead of failing.
 */
package com.selvovo.connector.atlassian.jiraalign;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.OperationCondition;

public class JiraAlignIsCapabilityType implements OperationCondition {

	@Override
	public boolean isSatisfied(Entity artifact) {
		return JiraAlignTypes.CAPABILITY.equals(JiraAlignTypes
				.fromValueWithLabel(artifact.getAttributeChecked(ArtifactFields.TYPE)));
	}

}
