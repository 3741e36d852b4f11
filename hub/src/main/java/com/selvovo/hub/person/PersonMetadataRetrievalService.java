/*
 * Refreshes stored person metadata by giving the storage service a lookup function. For each
 * handle the storage passes in, the function finds the artifact service for the handle's
 * repository and retrieves the Person. Iteration and persistence stay with the storage service.
 */
package com.selvovo.hub.person;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class PersonMetadataRetrievalService {

    private final PersonMetadataStorageService storageService;
    private final ArtifactServiceLocator artifactServiceLocator;
    
    @Inject
    public PersonMetadataRetrievalService(PersonMetadataStorageService storageService, 
            ArtifactServiceLocator artifactServiceLocator) {
        // Null dependencies are rejected at construction rather than on first use.
        this.storageService = Preconditions.checkNotNull(storageService);
        this.artifactServiceLocator = Preconditions.checkNotNull(artifactServiceLocator);
    }
    
    public void retrievePersonMetadata() {
        storageService.updatePersonMetadata(this::retrievePerson);
    }

    private Person retrievePerson(PersonHandle personHandle) {
        // Nothing is cached, so each call goes through the locator to a repository service.
        return artifactServiceLocator.getArtifactService(personHandle.getRepositoryHandle()).retrievePerson(personHandle);
    }
}
