/*
 * Copies the id and the state transition configuration ids between a collection model mapping and
 * its REST form. Converting into the service model needs a non-null id, because checkNotNull
 * throws NullPointerException on a missing id before the builder creates the mapping.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMapping;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMappingBuilder;
import com.selvovo.services.rest.model.RestRepositoryCollectionModelMapping;

import org.springframework.stereotype.Component;

@Component
public class RepositoryCollectionModelMappingConverter {
	public RestRepositoryCollectionModelMapping toRest(RepositoryCollectionModelMapping model){
		RestRepositoryCollectionModelMapping rest = new RestRepositoryCollectionModelMapping();
		rest.setId(model.getId());
		rest.setStateTransitionConfigurationIds(model.getStateTransitionConfigurationIds());
		return rest;
	}

	public RepositoryCollectionModelMapping toService(RestRepositoryCollectionModelMapping rest){
		RepositoryCollectionModelMappingBuilder builder = RepositoryCollectionModelMapping.builder();
		builder.id(Preconditions.checkNotNull(rest.getId()));
		builder.stateTransitionConfigurationIds(rest.getStateTransitionConfigurationIds());
		return builder.create();
	}
}
