/*
 * Finds the fields of a collection partition whose artifact service cannot detect changes. Each of
 * the two public methods picks a list of fields: either the full partition schema or only the
 * fields flowing for one integration. Both lists then go through the same filter. The filter
 * resolves the artifact service for the partition's repository, asks it for capabilities in the
 * partition's schema scope, and keeps the fields it reports as unsupported.
 */
package com.selvovo.services.collection;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactServiceCapabilities;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.internal.services.collection.CollectionPartitionArtifactFieldsService;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class CollectionChangeDetectionSupportService {

    private final ArtifactServiceLocator artifactServiceLocator;
    private final CollectionPartitionSchemaService collectionPartitionSchemaService;
    private final CollectionPartitionArtifactFieldsService collectionPartitionArtifactFieldsService;

    /**
     * The null checks make a missing collaborator fail at construction rather than on first use.
     */
    @Inject
    CollectionChangeDetectionSupportService(ArtifactServiceLocator artifactServiceLocator,
            CollectionPartitionSchemaService collectionPartitionSchemaService,
            CollectionPartitionArtifactFieldsService collectionPartitionArtifactFieldsService) {
        this.artifactServiceLocator = checkNotNull(artifactServiceLocator);
        this.collectionPartitionSchemaService = checkNotNull(collectionPartitionSchemaService);
        this.collectionPartitionArtifactFieldsService = checkNotNull(collectionPartitionArtifactFieldsService);
    }

    /**
     * Considers every field of the partition's artifact schema, whatever integrations use it.
     */
    public List<Field<?>> getFieldsWithoutChangeDetectionSupport(CollectionPartition partition) {
        List<Field<?>> fields = collectionPartitionSchemaService.getArtifactSchema(partition).getFields();

        return filterToUnsupportedFields(fields, partition);
    }

    /**
     * Narrows the check to the fields that flow for the given integration, so the fields are
     * limited by the integration while capabilities still come from the partition's repository.
     */
    public List<Field<?>> getFlowingFieldsWithoutChangeDetectionSupport(CollectionPartition partition,
            Integration integration) {
        List<Field<?>> fields = collectionPartitionArtifactFieldsService.getFlowingFields(integration, partition);

        return filterToUnsupportedFields(fields, partition);
    }

    /**
     * Capabilities are resolved once per call, before streaming, so the service lookup and
     * schema-scope lookup are not repeated for each field. The result keeps the input order, and
     * an empty input gives an empty list.
     */
    private List<Field<?>> filterToUnsupportedFields(List<Field<?>> fields, CollectionPartition partition) {
        ArtifactServiceCapabilities capabilities = capabilities(partition);

        return fields.stream().filter(field -> !capabilities.supportsChangeDetection(field))
                .collect(Collectors.toList());
    }

    /**
     * The partition's repository handle selects the artifact service. The capabilities it returns
     * depend on the schema scope computed for this same partition.
     */
    private ArtifactServiceCapabilities capabilities(CollectionPartition partition) {
        ArtifactRepositoryHandle repository = partition.getRepositoryHandle();
        ArtifactSchemaScope schemaScope = collectionPartitionSchemaService.getArtifactSchemaScope(partition);

        return artifactServiceLocator.getArtifactService(repository).getArtifactServiceCapabilities(schemaScope);
    }
}
