/*
 * Contract for applying entity mappings, together with the artifact and model mapping, to the
 * target described by an EntityMappingContext; an invalid mapping is reported by throwing
 * InvalidEntityMappingException.
 */
package com.selvovo.services.mapping;

import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.EntityMappings;
import com.selvovo.hub.mapping.exceptions.InvalidEntityMappingException;

public interface EntityMappingService {

    void applyMapping(ArtifactAndModelMapping artifactAndModelMapping, EntityMappings entityMappings,
            EntityMappingContext entityMappingContext)
            throws InvalidEntityMappingException;
}
