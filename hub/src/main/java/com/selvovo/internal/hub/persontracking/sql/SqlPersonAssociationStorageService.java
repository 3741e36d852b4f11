/*
 * Accepts person association requests, checks the arguments and hands each pair to the
 * delayed-write cache, so nothing reaches the database until that cache flushes.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.LogicalPersonHandle;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.person.PersonAssociationStorageService;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
@RefreshOnApplicationRestart
public class SqlPersonAssociationStorageService implements PersonAssociationStorageService {
    private final SqlPersonAssociationDelayedWriteCache associationCache;

    @Inject
    public SqlPersonAssociationStorageService(SqlPersonAssociationDelayedWriteCache associationCache) {
        this.associationCache = Preconditions.checkNotNull(associationCache);
    }

    @Override
    public void createAssociation(PersonHandle handle, LogicalPersonHandle logicalPersonHandle) {
        Preconditions.checkNotNull(handle, "Must provide a handle");
        Preconditions.checkNotNull(logicalPersonHandle, "Must provide a logicalPersonHandle");
        // Only the second argument may be a logical person handle, because the cache groups pairs
        // under it.
        Preconditions.checkArgument(!(handle instanceof LogicalPersonHandle),
                "Cannot associate two LogicalPersonHandles");
        associationCache.createAssociation(handle, logicalPersonHandle);
    }
}
