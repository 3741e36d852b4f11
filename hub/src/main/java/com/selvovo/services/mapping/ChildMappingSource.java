/*
 * Base class for mapping sources nested under another source. To build a context, it takes the
 * parent's context for the same field mapping and wraps it as a child context around an entity
 * that the subclass computes.
 */
package com.selvovo.services.mapping;

import com.selvovo.artifacts.Entity;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PROTECTED)
abstract class ChildMappingSource implements MappingSource {
    @NonNull
    private final MappingSource parent;

    @Override
    public final EntityContext createContext(@NonNull FieldMapping fieldMapping) {
        // Java evaluates arguments left to right, so the parent context is built before
        // computeEntity runs. Because the method is final, subclasses can change only the entity.
        return EntityContexts.createChildContext(parent.createContext(fieldMapping), computeEntity(fieldMapping));
    }

    protected abstract Entity computeEntity(FieldMapping fieldMapping);

}
