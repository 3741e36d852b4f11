/*
 * Wraps the SQL association storage service so that each public operation, including the
 * multi-step creates and deletes, runs inside one call to the transactional executor's
 * independent-transaction method. Apart from that wrapping, it passes arguments and results
 * through unchanged.
 */
package com.selvovo.internal.hub.association.sql;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.association.ArtifactAssociation;
import com.selvovo.hub.association.ArtifactAssociationStorageService;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.transaction.TransactionalExecutor;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class TransactionalArtifactAssociationStorageService implements ArtifactAssociationStorageService {

    private final TransactionalExecutor transactionalExecutor;
    private final ArtifactAssociationStorageService delegate;

    /**
     * The delegate is injected by its concrete class, so this wrapper, which also implements the
     * interface, is never chosen as its own delegate.
     */
    @Inject
    TransactionalArtifactAssociationStorageService(TransactionalExecutor transactionalExecutor,
            SqlArtifactAssociationStorageService delegate) {
        this.transactionalExecutor = checkNotNull(transactionalExecutor);
        this.delegate = checkNotNull(delegate);
    }

    @Override
    public void create(Integration integration, ArtifactHandle handle1, ArtifactHandle handle2)
            throws DuplicateEntityException {
        transactionalExecutor.invokeInIndependentTransaction(() -> {
            // The delegate's create resolves both reference ids and writes the pair and
            // association rows, so all of that runs within this one executor call.
            delegate.create(integration, handle1, handle2);
            // The callable must return a value, so the void operations return null, and that null
            // is discarded.
            return null;
        });
    }

    @Override
    public void createWithArtifacts(Integration integration, Artifact artifact1, Artifact artifact2)
            throws DuplicateEntityException {
        transactionalExecutor.invokeInIndependentTransaction(() -> {
            delegate.createWithArtifacts(integration, artifact1, artifact2);
            return null;
        });

    }

    @Override
    public Optional<ArtifactAssociation> retrieve(Integration integration, ArtifactHandle handle) {
        return transactionalExecutor.invokeInIndependentTransaction(() -> {
            return delegate.retrieve(integration, handle);
        });
    }

    @Override
    public List<ArtifactAssociation> retrieveAll(ArtifactHandle handle) {
        return transactionalExecutor.invokeInIndependentTransaction(() -> {
            return delegate.retrieveAll(handle);
        });
    }

    @Override
    public void delete(Integration integration, ArtifactHandle handle) {
        transactionalExecutor.invokeInIndependentTransaction(() -> {
            // The delegate's pair-id lookup and pair deletion both happen within this single
            // executor call.
            delegate.delete(integration, handle);
            return null;
        });
    }

}
