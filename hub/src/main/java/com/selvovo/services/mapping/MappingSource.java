package com.selvovo.services.mapping;

import com.selvovo.artifacts.Entity;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.ValidationSchemaProvider;
import com.selvovo.hub.transform.context.EntityContext;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A source of entity data and schema for {@link FieldMapping}s.
 */
public interface MappingSource {

    /**
     * Get a new {@link EntityContext} for the specified {@link FieldMapping}
     */
    EntityContext createContext(@NonNull FieldMapping fieldMapping);

    /**
     * Null is a legitimate result; an implementation may also throw when the field is not part of
     * its schema.
     */
    @Nullable
    <T> T getAttribute(@NonNull FieldDescriptor<T> field);

    Entity getIdentifyingEntity();

    ValidationSchemaProvider createValidationSchemaProvider();
}
