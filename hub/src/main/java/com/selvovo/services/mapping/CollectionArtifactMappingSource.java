/*
 * Adapts a CollectionArtifact to MappingSource. Attributes, validation schemas and the identifying
 * entity all come from the collection artifact, and its source artifact is the primary entity of
 * each context. When building a context, it also collects joined entities: for each field-mapping
 * source whose origin names a joint id, it takes the collection artifact that carries that field
 * and keys it by that id.
 */
package com.selvovo.services.mapping;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.ValidationSchemaProvider;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.eclipse.jdt.annotation.Nullable;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
class CollectionArtifactMappingSource implements MappingSource {

    private final CollectionArtifact collectionArtifact;
    private final OptionsProvider optionsProvider;

    @Override
    public EntityContext createContext(@NonNull FieldMapping fieldMapping) {
        final Entity entity = collectionArtifact.getSourceArtifact();
        // A source is skipped if it has no joint id or no artifact carries its field. If two
        // remaining sources share a joint id, Collectors.toMap throws IllegalStateException.
        final Map<String, Entity> jointEntities = fieldMapping.getSources()
                .stream()
                .filter(fd -> getJointId(fd).isPresent() && collectionArtifact.getArtifactWithField(fd).isPresent())
                .collect(Collectors.toMap(fd -> getJointId(fd).get(), fd -> collectionArtifact.getArtifactWithField(fd)
                        .get()));
        return EntityContexts.createWithJointEntities(entity, jointEntities, optionsProvider);
    }

    @Nullable
    @Override
    public <T> T getAttribute(@NonNull FieldDescriptor<T> fieldDescriptor) {
        return collectionArtifact.getAttribute(fieldDescriptor);
    }

    @Override
    public Entity getIdentifyingEntity() {
        return collectionArtifact.getSourceArtifact();
    }

    @Override
    public ValidationSchemaProvider createValidationSchemaProvider() {
        return new CollectionArtifactValidationSchemaProvider(collectionArtifact);
    }

    /**
     * Reads the joint id from the entity location of the descriptor's origin; an empty result
     * keeps that source out of the joint map.
     */
    private Optional<String> getJointId(FieldDescriptor<?> fd) {
        return fd.getOrigin().getEntityLocation().getJointId();
    }
}
