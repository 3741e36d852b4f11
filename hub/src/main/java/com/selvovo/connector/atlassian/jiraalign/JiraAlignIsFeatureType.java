/*
 * Operation condition true exactly when the entity's TYPE id resolves to FEATURE; an unrecognized
 * id becomes null and the equals check returns false.
 */
package com.selvovo.connector.atlassian.jiraalign;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.OperationCondition;

public class JiraAlignIsFeatureType implements OperationCondition {

	@Override
	public boolean isSatisfied(Entity artifact) {
		return JiraAlignTypes.FEATURE.equals(JiraAlignTypes.fromValueWithLabel(artifact.getAttributeChecked(ArtifactFields.TYPE)));
	}

}
