/*
 * Builds the MappingSource objects that field mappings read from: one around a fixed
 * EntityContext, one that swaps a child entity in under a parent source, and one backed by a
 * collection artifact. The context-based and child-based sources send every attribute read through
 * one private helper. That helper resolves the field descriptor against the source's identifying
 * entity before reading. Each of these two sources also takes its validation schema from that same
 * entity, so reads and validation agree on one schema.
 */
package com.selvovo.services.mapping;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.FixedValidationSchemaProvider;
import com.selvovo.hub.mapping.ValidationSchemaProvider;
import com.selvovo.hub.transform.context.EntityContext;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

public class MappingSources {

    /**
     * Every field mapping receives the same given context; nothing new is built per call.
     */
    public static MappingSource createFromContext(@NonNull final EntityContext entityContext) {
        return new MappingSource() {

            @Override
            public EntityContext createContext(@NonNull FieldMapping fieldMapping) {
                return entityContext;
            }

            @Override
            public Entity getIdentifyingEntity() {
                return entityContext.getEntity();
            }

            @Override
            public ValidationSchemaProvider createValidationSchemaProvider() {
                // A new provider is built on each call, fixed to the schema of whatever entity the
                // context returns at that moment.
                return new FixedValidationSchemaProvider(entityContext.getEntity().getSchema());
            }

            @Override
            public @Nullable <T> T getAttribute(@NonNull FieldDescriptor<T> field) {
                // Goes through getIdentifyingEntity, so the lookup resolves against the context's
                // current entity rather than one captured when the source was created.
                return MappingSources.getAttribute(getIdentifyingEntity(), field);
            }

        };
    }

    public static MappingSource createChildWithEntity(@NonNull MappingSource parent, @NonNull final Entity childEntity) {
        // The child entity replaces the parent's entity for context, identity, schema and
        // attribute lookups.
        return new ChildMappingSource(parent) {

            // The childMapping argument is ignored, so every mapping under this source gets the
            // same child entity.
            @Override
            protected Entity computeEntity(FieldMapping childMapping) {
                return childEntity;
            }

            @Override
            public Entity getIdentifyingEntity() {
                return childEntity;
            }

            @Override
            public ValidationSchemaProvider createValidationSchemaProvider() {
                return new FixedValidationSchemaProvider(childEntity.getSchema());
            }

            @Override
            public @Nullable <T> T getAttribute(@NonNull FieldDescriptor<T> field) {
                return MappingSources.getAttribute(getIdentifyingEntity(), field);
            }
        };

    }

    /**
     * Lombok null-checks only collectionArtifact, and optionsProvider is handed on exactly as
     * given.
     */
    public static MappingSource createFromCollectionArtifact(@NonNull CollectionArtifact collectionArtifact,
            OptionsProvider optionsProvider) {
        return new CollectionArtifactMappingSource(collectionArtifact, optionsProvider);
    }

    @SuppressWarnings("unchecked")
    private static @Nullable <T> T getAttribute(Entity entity, FieldDescriptor<T> field) {
        // Resolution turns the descriptor into the entity's own typed Field, which is the key
        // entity.getAttribute expects.
        Optional<Field<T>> resolvedField = field.resolveWithin(entity);
        if (!resolvedField.isPresent()) {
            // Fields that cannot be resolved in the entity are rejected, not read as null, and the
            // error lists every field the schema offers.
            throw new IllegalArgumentException(
                    MessageFormat.format(
                            "Only fields from the associated schema are accepted. {0} was not found in schema {1}",
                            field.logIdentity(), entity.getSchema().getFields().stream().map(f -> f.logIdentity())
                                    .collect(Collectors.toList())));
        }
        // The result is annotated nullable, so a resolved field can still yield null when the
        // entity holds no value for it.
        return entity.getAttribute(resolvedField.get());
    }

    /**
     * Not instantiable; access is only through the static factories.
     */
    private MappingSources() {
        /**
         * Utility class.
         */
    }
}
