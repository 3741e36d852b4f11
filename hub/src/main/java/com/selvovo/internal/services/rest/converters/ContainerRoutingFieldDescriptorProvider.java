/*
 * Finds the field descriptor that a REST container link refers to within one collection partition.
 * When a routing is present, it searches each route's endpoints for that partition and reuses the
 * first container attribute whose field has the same id and label as the link's field. It loads
 * the partition's schema only when there is no routing or no such attribute. It then resolves the
 * REST field against that schema and requires the result to be typed as ContainerLink. The routing
 * is fixed per instance, so a provider answers for one routing snapshot.
 */
package com.selvovo.internal.services.rest.converters;

import static com.google.common.base.Preconditions.checkState;

import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.services.rest.model.RestContainerLink;
import com.selvovo.services.rest.model.RestFieldDescriptor;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.inject.Inject;

/**
 * Provides a container routing field descriptor of a given container link. This can be retrieved from existing routes
 * (if the information is present). Otherwise it is created from schema information.
 */
public class ContainerRoutingFieldDescriptorProvider {

    /**
     * May be empty, in which case every lookup goes straight to the schema.
     */
    private final Optional<Routing> existingRouting;
    private final CollectionPartitionSchemaService collectionPartitionSchemaService;
    private final FieldDescriptorConverter fieldDescriptorConverter;

    @Inject
    ContainerRoutingFieldDescriptorProvider(Optional<Routing> existingRouting,
            CollectionPartitionSchemaService collectionPartitionSchemaService,
            FieldDescriptorConverter fieldDescriptorConverter) {
        this.existingRouting = existingRouting;
        this.collectionPartitionSchemaService = collectionPartitionSchemaService;
        this.fieldDescriptorConverter = fieldDescriptorConverter;
    }

    @SuppressWarnings("unchecked")
    public FieldDescriptor<ContainerLink> getContainerLinkFieldDescriptor(RestContainerLink restContainerLink,
            CollectionPartition partition) {
        // orElseGet takes a supplier, so the schema service is called only when no matching
        // attribute is found; orElse would load the schema on every call.
        return existingRouting.flatMap(getEquivalentContainerAttribute(restContainerLink, partition))
                .map(attribute -> attribute.getField()).orElseGet(getFieldDescriptorFromSchema(restContainerLink,
                        partition));
    }

    private Function<Routing, Optional<ContainerAttribute>> getEquivalentContainerAttribute(
            RestContainerLink restContainerLink, CollectionPartition partition) {
        // Only endpoints whose partition id matches are searched, so a matching field on another
        // partition's endpoint is ignored; the first match in route, then endpoint, then attribute
        // order wins.
        return routing -> routing.getRoutes().stream()
                .flatMap(route -> route.getRouteEndpoints().stream())
                .filter(endpoint -> endpoint.getCollectionPartitionId().equals(partition.getId()))
                .flatMap(endpoint -> endpoint.getContainerAttributes().stream())
                .filter(attribute -> isEquivalentFieldDescriptor(restContainerLink.getField(), attribute.getField()))
                .findFirst();
    }

    private boolean isEquivalentFieldDescriptor(RestFieldDescriptor restFieldDescriptor,
            FieldDescriptor<?> fieldDescriptor) {
        String restFieldId = restFieldDescriptor.getId();
        String restFieldLabel = restFieldDescriptor.getLabel();
        // A REST field without both an id and a label never matches, so the lookup falls back to
        // the schema. With id "a" and label "A", an attribute field with identity "a" but label
        // "B" also fails.
        if (restFieldId == null || restFieldLabel == null) {
            return false;
        }
        return restFieldId.equals(fieldDescriptor.getIdentity())
                && restFieldLabel.equals(fieldDescriptor.getLabel());
    }

    private Supplier<FieldDescriptor<ContainerLink>> getFieldDescriptorFromSchema(RestContainerLink restContainerLink,
            CollectionPartition partition) {
        return () -> {
            Schema schema = collectionPartitionSchemaService.getArtifactSchema(partition);
            return toFieldDescriptor(restContainerLink.getField(), schema);
        };
    }

    private FieldDescriptor<ContainerLink> toFieldDescriptor(RestFieldDescriptor restFieldDescriptor, Schema schema) {
        FieldDescriptor<?> fieldDescriptor = fieldDescriptorConverter.toServiceModelFieldDescriptorByResolution(
                restFieldDescriptor, schema);
        // Throws IllegalStateException when the resolved field is not a ContainerLink. The
        // unchecked cast below relies on this check, because erasure means the cast cannot verify
        // the type argument.
        checkState(FieldDescriptorPredicates.type(ContainerLink.class).test(fieldDescriptor));
        @SuppressWarnings("unchecked")
        FieldDescriptor<ContainerLink> casted = (FieldDescriptor<ContainerLink>) fieldDescriptor;
        return casted;
    }

}
