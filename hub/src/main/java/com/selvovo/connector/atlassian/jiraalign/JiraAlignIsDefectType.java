/*
 * Operation condition that is true only for entities whose TYPE id maps to DEFECT; ids matching no
 * constant give null, which yields false.
 */
package com.selvovo.connector.atlassian.jiraalign;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.OperationCondition;

public class JiraAlignIsDefectType implements OperationCondition {

	@Override
	public boolean isSatisfied(Entity artifact) {
		return JiraAlignTypes.DEFECT.equals(JiraAlignTypes.fromValueWithLabel(artifact.getAttributeChecked(ArtifactFields.TYPE)));
	}

}
