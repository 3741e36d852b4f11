/*
 * Looks up a person handle provider service for a mapping and its source and target entity
 * contexts. It returns an empty Optional when no service is found.
 */
package com.selvovo.hub.mapping;

import com.selvovo.hub.transform.PersonHandleProviderService;
import com.selvovo.hub.transform.context.EntityContext;

import java.util.Optional;

public interface PersonHandleProviderServiceLocator {
    Optional<PersonHandleProviderService> getPersonHandleProviderService(ArtifactAndModelMapping artifactAndModelMapping,
                                                                         EntityContext sourceContext, EntityContext targetContext);
}
