/*
 * Wraps the object fetched for the search's id in a one-element list, and turns a failed lookup
 * into an empty list so the base search reports no hits.
 */
package com.selvovo.connector.tricentis.tosca.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;

import java.util.Collection;

/**
 * Returns at most one object, looked up directly by id.
 */
class ToscaSearchByFormattedIdOperation extends ToscaAbstractSearchOperation {

	@Override
	protected Collection<ToscaObject> getObjects(SearchDefinition searchDefinition) {

		String uniqueId = 
			searchDefinition.getAttributeChecked(ToscaSearchByFormattedIdDefinition.UNIQUE_ID);
		
		try {
			return ImmutableList.of(retrieve(uniqueId));			
		} catch (NumberFormatException | ArtifactNotFoundException e) {
			// A NumberFormatException or ArtifactNotFoundException from the lookup yields an empty
			// result instead of failing the whole search.
			return ImmutableList.of();
		}

	}

}
