/*
 * Implements the diagram service by handing each call to the injected storage service. storeNode
 * acts as an upsert: it tries update first and falls back to create when storage reports the node
 * as not found. Listing and deletion pass straight through to storage.
 */
package com.selvovo.internal.hub.integration.diagram;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.diagram.IntegrationDiagramNode;
import com.selvovo.hub.integration.diagram.IntegrationDiagramService;
import com.selvovo.hub.integration.diagram.IntegrationDiagramStorageService;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultIntegrationDiagramService implements IntegrationDiagramService {

    private final IntegrationDiagramStorageService integrationDiagramStorageService;

    @Inject
    DefaultIntegrationDiagramService(IntegrationDiagramStorageService integrationDiagramStorageService) {
        // A missing storage dependency fails here at construction rather than on first use.
        this.integrationDiagramStorageService = checkNotNull(integrationDiagramStorageService);
    }

    @Override
    public void storeNode(IntegrationDiagramNode node) {
        checkNotNull(node, "Must provide node");
        // update the existing node, or create it when it is not stored yet
        synchronized (integrationDiagramStorageService) {
            // Holding the storage instance's monitor keeps update-then-create atomic against other
            // storeNode calls, so two callers cannot both miss the update and both create.
            try {
            	integrationDiagramStorageService.update(node);
            } catch (NotFoundException e) {
            	// Any DuplicateEntityException from create is not caught and reaches the caller.
            	integrationDiagramStorageService.create(node);
            }
        }
    }

    @Override
    public List<IntegrationDiagramNode> listNodes() {
        return integrationDiagramStorageService.listNodes();
    }

    @Override
    public void deleteNode(IntegrationDiagramNode node) {
    	integrationDiagramStorageService.delete(node);
    }

    @Override
    public void deleteAll() {
    	integrationDiagramStorageService.deleteAll();
    }
}
