/*
 * Operation condition that holds when an entity's Remedy type id is exactly Incident, Problem or
 * Work Order.
 */
package com.selvovo.connector.bmc.remedy;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;

public class RemedyIsIncidentProblemOrWorkOrderType implements OperationCondition{

	@Override
	public boolean isSatisfied(Entity artifact) {	
		// The match is exact and case-sensitive on the id, so an id such as work order yields
		// false.
		return getType(artifact).getId().equals("Incident") ||
				getType(artifact).getId().equals("Problem") || 
				getType(artifact).getId().equals("Work Order");
	}
	
	private ValueWithLabel getType(Entity artifact){
		return artifact.getAttributeChecked(RemedyArtifactFields.TYPE);
	}

}
