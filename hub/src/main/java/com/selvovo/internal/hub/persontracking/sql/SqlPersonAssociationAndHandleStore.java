/*
 * Combines the handle store and the association store so that callers work with PersonHandle
 * objects and person IDs rather than handle-row IDs. Each public method first validates its
 * arguments with Guava Preconditions. It then resolves handles through the handle store and reads
 * or changes associations through the association store.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SqlPersonAssociationAndHandleStore {
    private final SqlPersonHandleStore handleStore;
    private final SqlPersonAssociationStore associationStore;

    @Inject
    public SqlPersonAssociationAndHandleStore(SqlPersonHandleStore handleStore,
            SqlPersonAssociationStore associationStore) {
        this.handleStore = Preconditions.checkNotNull(handleStore);
        this.associationStore = Preconditions.checkNotNull(associationStore);
    }

    /**
     * getOrCreateHandleId adds a handle row when none exists, so the handle has an ID before the
     * association that refers to it is written.
     */
    public void associateHandleWithPersonId(PersonHandle personHandle, String personId) {
        checkPersonHandle(personHandle);
        checkPersonId(personId, "personId");

        String handleId = handleStore.getOrCreateHandleId(personHandle);
        associationStore.createAssociation(handleId, personId);
    }

    public void updatePersonId(String oldPersonId, String newPersonId) {
        checkPersonId(oldPersonId, "oldPersonId");
        checkPersonId(newPersonId, "newPersonId");
        Preconditions.checkArgument(!oldPersonId.equals(newPersonId), "Must provide two different person IDs");

        associationStore.update(oldPersonId, newPersonId);
    }

    public Optional<String> getPersonId(PersonHandle personHandle) {
        checkPersonHandle(personHandle);
        Optional<String> handleId = handleStore.getHandleId(personHandle);
        // Empty when the handle has no stored row, or when its row has no association.
        return handleId.flatMap(associationStore::getPersonId);
    }

    public void removeHandlesWithIdAndRepository(String personId, ArtifactRepositoryHandle repositoryHandle) {
        checkPersonId(personId, "personId");
        Preconditions.checkNotNull(repositoryHandle, "Must provide a repositoryHandle");

        // For each handle ID linked to the person, this loads the handle and deletes the
        // association only where the handle's repository equals the given one. Handle rows
        // themselves stay, and IDs whose handle no longer loads are skipped.
        associationStore.retrieveAllPersonHandleIds(personId).stream()
                .collect(Collectors.toMap(id -> id, id -> handleStore.getPersonHandle(id))).entrySet().stream()
                .filter(e -> e.getValue().isPresent())
                .filter(e -> e.getValue().get().getRepositoryHandle().equals(repositoryHandle))
                .forEach(e -> associationStore.deleteAssociation(e.getKey()));
    }

    private void checkPersonHandle(PersonHandle personHandle) {
        Preconditions.checkNotNull(personHandle, "Must provide a personHandle");
    }

    /**
     * A null ID raises NullPointerException and "" raises IllegalArgumentException, each message
     * naming the parameter.
     */
    private void checkPersonId(String id, String parameterName) {
        Preconditions.checkNotNull(id, "Must provide " + parameterName);
        Preconditions.checkArgument(!id.isEmpty(), "Must provide a non-empty " + parameterName);
    }
}
