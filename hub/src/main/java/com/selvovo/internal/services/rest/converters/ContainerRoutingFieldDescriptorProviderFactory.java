/*
 * Spring component that holds the schema service and field descriptor converter shared by all
 * providers, and builds a new ContainerRoutingFieldDescriptorProvider for each routing passed to
 * create.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.integration.route.Routing;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class ContainerRoutingFieldDescriptorProviderFactory {

    private final CollectionPartitionSchemaService collectionPartitionSchemaService;
    private final FieldDescriptorConverter fieldDescriptorConverter;

    public ContainerRoutingFieldDescriptorProviderFactory(
            CollectionPartitionSchemaService collectionPartitionSchemaService,
            FieldDescriptorConverter fieldDescriptorConverter) {
        this.collectionPartitionSchemaService = collectionPartitionSchemaService;
        this.fieldDescriptorConverter = fieldDescriptorConverter;

    }

    /**
     * Each call returns a fresh provider bound to the given routing; passing Optional.empty()
     * makes it resolve only from schemas.
     */
    public ContainerRoutingFieldDescriptorProvider create(Optional<Routing> existingRouting) {
        return new ContainerRoutingFieldDescriptorProvider(existingRouting, collectionPartitionSchemaService,
                fieldDescriptorConverter);
    }

}
