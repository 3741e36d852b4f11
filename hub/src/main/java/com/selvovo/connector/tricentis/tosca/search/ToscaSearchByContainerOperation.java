/*
 * Runs a container search by fetching the chosen container object, then listing objects of the
 * requested type beneath that container's unique id.
 */
package com.selvovo.connector.tricentis.tosca.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;

import java.util.Collection;

class ToscaSearchByContainerOperation extends ToscaAbstractSearchOperation {

	@Override
	protected Collection<ToscaObject> getObjects(SearchDefinition searchDefinition) {

		ToscaObject container = getContainer(searchDefinition);

		// The type comes from the search definition, and the container is scoped by its unique id
		// as a string.
		return getObjectsForType(ToscaTypeEnum.from(searchDefinition), String.valueOf(container.getUniqueId()));
	}

	private ToscaObject getContainer(SearchDefinition searchDefinition) {
		ValueWithLabel container = searchDefinition
				.getAttributeChecked(ToscaSearchByContainerDefinition.CONTAINER);
		// Goes through retrieve, which needs workspaceId set by performSearch.
		return retrieve(container.getId());
	}

}
