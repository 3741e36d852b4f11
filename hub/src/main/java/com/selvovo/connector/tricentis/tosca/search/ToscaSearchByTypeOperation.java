/*
 * Runs a type search across the whole workspace by resolving the chosen type and querying under
 * the fixed "project" container.
 */
package com.selvovo.connector.tricentis.tosca.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;

import java.util.Collection;

public class ToscaSearchByTypeOperation extends ToscaAbstractSearchOperation {

	@Override
	protected Collection<ToscaObject> getObjects(SearchDefinition searchDefinition) {
		// The fixed "project" container makes the search span the workspace rather than one
		// container.
		return getObjectsForType(getType(searchDefinition), "project");
	}

	private ToscaTypeEnum getType(SearchDefinition searchDefinition) {
		ValueWithLabel typeValueWithLabel = searchDefinition
				.getAttributeChecked(ToscaSearchByTypeDefinition.TYPE);
		// The chosen value's id is converted to a Tosca type.
		return ToscaTypeEnum.from(typeValueWithLabel.getId());
	}

}
