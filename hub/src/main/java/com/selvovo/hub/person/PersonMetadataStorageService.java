/*
 * Storage contract for person metadata. Updates pull data through a caller-supplied
 * handle-to-Person lookup.
 */
package com.selvovo.hub.person;

import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.List;
import java.util.function.Function;

public interface PersonMetadataStorageService {

    void updatePersonMetadata(Function<PersonHandle, Person> retrievePerson);

    List<PersonHandleRecord> getMetadataForHandleIds(List<String> personHandleIds);
    
}
