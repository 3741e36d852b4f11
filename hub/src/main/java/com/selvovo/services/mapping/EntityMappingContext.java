/*
 * Immutable bundle of what one entity mapping needs: the source of values, the mutable target
 * context they are written into, an optional target partition, the entity flow type and the field
 * flow. Instances come only from create, and Lombok's @NonNull makes both create and the generated
 * constructor throw NullPointerException on a null argument.
 */
package com.selvovo.services.mapping;

import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.transform.context.MutableEntityContext;
import com.selvovo.services.integration.EntityFieldFlow;
import com.selvovo.services.integration.EntityFlowType;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class EntityMappingContext {
    @Getter
    @NonNull
    private final MappingSource source;
    @Getter
    @NonNull
    private final MutableEntityContext targetContext;
    @Getter
    @NonNull
    private final Optional<CollectionPartition> targetPartition;
    @Getter
    @NonNull
    private final EntityFlowType entityFlowType;
    @Getter
    @NonNull
    private final EntityFieldFlow fieldFlow;

    public static EntityMappingContext create(@NonNull MappingSource source, @NonNull MutableEntityContext targetContext,
            @NonNull Optional<CollectionPartition> targetPartition,
            @NonNull EntityFlowType entityFlowType, @NonNull EntityFieldFlow fieldFlow) {
        return new EntityMappingContext(source, targetContext, targetPartition, entityFlowType, fieldFlow);
    }
}
