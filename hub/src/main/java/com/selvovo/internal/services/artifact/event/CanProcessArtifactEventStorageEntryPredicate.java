/*
 * Decides whether an event storage entry may be processed here. It builds the entry's
 * related-model context through ArtifactEventStorageEntryNextEventContextProvider and asks the
 * ServiceGate whether that context can be processed.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.lifecycle.ServiceGate;

import java.util.function.Predicate;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
/**
 * Checks that the service gate for the event will allow the current context to process it.
 */
class CanProcessArtifactEventStorageEntryPredicate implements Predicate<ArtifactEventStorageEntry> {

    private final ServiceGate serviceGate;
    private final ArtifactEventStorageEntryNextEventContextProvider contextProvider;

    @Inject
    public CanProcessArtifactEventStorageEntryPredicate(ServiceGate serviceGate,
            ArtifactEventStorageEntryNextEventContextProvider contextProvider) {
        this.serviceGate = serviceGate;
        this.contextProvider = contextProvider;
    }

    @Override
    public boolean test(@Nullable ArtifactEventStorageEntry storageEntry) {
        // Despite the Nullable annotation, a null entry throws NullPointerException. Every call
        // repeats all of the provider's lookups, and a partial context is what the gate sees when
        // a model is missing.
        return serviceGate.canProcess(contextProvider.createContext(checkNotNull(storageEntry)));
    }

}
