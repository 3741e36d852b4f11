/*
 * Supplies the artifact schema for a collection partition, preferring the artifact service's own
 * schema support and otherwise falling back to the schema of an exemplar artifact from a cache
 * keyed by partition. When the cache finds no artifact, it raises a schema-unavailable error. The
 * error's message depends on whether the enclosing collection is found and whether the partition's
 * schema has fields. canGetArtifactSchemaWithoutRetrieve follows the same branch order as
 * getArtifactSchema, so callers can check beforehand which path a schema request will take.
 */
package com.selvovo.internal.services.collection;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.cache.ExemplarArtifactCachingService;
import com.selvovo.hub.collection.artifacts.schema.ArtifactSchemaUnavailableException;
import com.selvovo.hub.configuration.LabelProvider;

import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class CollectionPartitionArtifactSchemaComputer {
    private final RepositoryCollectionService repositoryCollectionService;
    private final ExemplarArtifactCachingService artifactSchemaCache;
    private final LabelProvider labelProvider;

    @Inject
    CollectionPartitionArtifactSchemaComputer(RepositoryCollectionService repositoryCollectionService,
            ExemplarArtifactCachingService artifactSchemaCache,
            LabelProvider labelProvider) {
        this.repositoryCollectionService = repositoryCollectionService;
        this.artifactSchemaCache = artifactSchemaCache;
        this.labelProvider = labelProvider;
    }

    Schema getArtifactSchema(ArtifactSchemaScope scope, CollectionPartition partition,
            ArtifactService artifactService) {
        // Capabilities are asked for the given scope, so one service may answer directly for one
        // scope and need the exemplar artifact for another.
        if (artifactService.getArtifactServiceCapabilities(scope).supportsArtifactSchema()) {
            return artifactService.getArtifactSchema(scope);
        }
        Artifact templateArtifact;
        try {
            // ArtifactNotFoundException from the cache is wrapped so callers see a
            // schema-unavailable exception with the original as its cause and a message describing
            // the partition.
            templateArtifact = artifactSchemaCache.get(partition);
        } catch (ArtifactNotFoundException ex) {
            throw new ArtifactSchemaUnavailableException(createErrorMessage(partition), ex);
        }
        return templateArtifact.getSchema();
    }

    private String createErrorMessage(CollectionPartition partition) {
        Optional<RepositoryCollection> collection = repositoryCollectionService
                .findEnclosingCollection(partition.getId());
        if (collection.isPresent()) {
            return createErrorMessageWithCollection(partition, collection.get());
        }
        // Without an enclosing collection the message can only name the partition. MessageFormat
        // turns the doubled single quotes into literal quotes, so a label Open bugs appears as
        // 'Open bugs'.
        return MessageFormat.format(
                        "There are no artifacts. You must create at least one artifact. Tasktop Integration Hub requires this to determine the schema for ''{0}''.",
                        labelProvider.getLabel(partition));
    }

    private String createErrorMessageWithCollection(CollectionPartition partition, RepositoryCollection collection) {
        // When the partition's schema has no fields, the message names only the collection.
        // Otherwise the partition label fills the criteria slot {0} and the collection label fills
        // the schema slot {1}.
        if (partition.getSchema().getFields().isEmpty()) {
            return MessageFormat.format(
                    "There are no artifacts. You must create at least one artifact. Tasktop Integration Hub requires this to determine the schema for ''{0}''.",
                    labelProvider.getLabel(collection));
        }
        return MessageFormat.format(
                "There are no artifacts meeting the following criteria: ''{0}''. You must create at least one artifact that matches. Tasktop "
                        +
                        "Integration Hub requires this to determine the schema for ''{1}''.",
                labelProvider.getLabel(partition), labelProvider.getLabel(collection));
    }

    /**
     * If this method returns {@code true}, then
     * {@link #getArtifactSchema(ArtifactSchemaScope, CollectionPartition, ArtifactService)} will
     * not require a call to the repository so calling that method will be relatively quick.
     */
    public boolean canGetArtifactSchemaWithoutRetrieve(ArtifactSchemaScope scope,
            CollectionPartition collectionPartition,
            ArtifactService artifactService) {
        if (artifactService.getArtifactServiceCapabilities(scope).supportsArtifactSchema()) {
            return true;
        }
        // Without schema support, the answer depends only on whether the cache already holds an
        // entry for this partition.
        return artifactSchemaCache.contains(collectionPartition);
    }
}
