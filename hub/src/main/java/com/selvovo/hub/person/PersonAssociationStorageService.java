/*
 * Storage contract for linking a PersonHandle to a LogicalPersonHandle.
 */
package com.selvovo.hub.person;

import com.selvovo.artifacts.types.LogicalPersonHandle;
import com.selvovo.artifacts.types.PersonHandle;

public interface PersonAssociationStorageService {
    void createAssociation(PersonHandle personHandle, LogicalPersonHandle logicalPersonHandle);

}
