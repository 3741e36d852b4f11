/*
 * Reports whether the repository connector behind a partition exposes a project field in its
 * artifact handle schema. The artifact service is found from the partition's repository handle.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ProjectReconciliationService {
    private final ArtifactServiceLocator serviceLocator;

    @Inject
    ProjectReconciliationService(final ArtifactServiceLocator serviceLocator) {
        this.serviceLocator = Preconditions.checkNotNull(serviceLocator);
    }

    public boolean supportsProjectReconciliation(CollectionPartition collectionPartition) {
        // True only when any handle schema field matches the standard project field; an empty
        // schema gives false.
        return containsProject(getArtifactHandleSchema(collectionPartition));
    }

    private Schema getArtifactHandleSchema(final CollectionPartition collectionPartition) {
        return serviceLocator.getArtifactService(collectionPartition.getRepositoryHandle()).getConnector()
                .getArtifactHandleSchema();
    }

    private boolean containsProject(final Schema schema) {
        return schema.getFields().stream().anyMatch(FieldPredicates.standardField(StandardFields.PROJECT));
    }
}
