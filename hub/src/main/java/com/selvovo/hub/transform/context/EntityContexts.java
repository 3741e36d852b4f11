/*
 * Static factories that build EntityContext and MutableEntityContext by filling the seven
 * constructor arguments: an optional parent, the entity, joint entities keyed by name, field
 * descriptors, unapplied deltas, the options provider and a flag for a unique options provider.
 * Root factories start with no parent and with empty maps and lists. Child factories link a parent
 * and take its options provider. The createWith variants copy an existing context and replace one
 * part. Field objects become descriptors through FieldDescriptor.from, in list order.
 */
package com.selvovo.hub.transform.context;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;

public class EntityContexts {

    /**
     * Only the static factories are exposed, so no instance is ever made.
     */
    private EntityContexts() {

    }

    /**
     * Root context with no parent, joint entities, fields or deltas, and with the unique options
     * provider flag set to true.
     */
    public static EntityContext create(Entity entity, OptionsProvider optionsProvider) {
        return new EntityContext(Optional.empty(), entity, ImmutableMap.of(), ImmutableList.of(),
                ImmutableList.of(), optionsProvider, true);
    }

    /**
     * The same empty root as the Entity overload, but typed as MutableEntityContext so that
     * getEntity returns the MutableEntity.
     */
    public static MutableEntityContext create(MutableEntity entity, OptionsProvider optionsProvider) {
        return new MutableEntityContext(Optional.empty(), entity, ImmutableMap.of(), ImmutableList.of(),
                ImmutableList.of(), optionsProvider, true);
    }

    /**
     * Like create, but the given delta list goes to the constructor as is, as the unapplied
     * deltas.
     */
    public static EntityContext createWithUnappliedDeltas(Entity entity, List<LogicalArtifactDelta> unappliedDeltas,
            OptionsProvider optionsProvider) {
        return new EntityContext(Optional.empty(), entity, ImmutableMap.of(), ImmutableList.of(), unappliedDeltas,
                optionsProvider, true);
    }

    public static EntityContext create(Entity entity, @NonNull List<Field<?>> fields, OptionsProvider optionsProvider) {
        return new EntityContext(Optional.empty(), entity, ImmutableMap.of(),
                fields.stream().map(FieldDescriptor::from).collect(Collectors.toList()),
                ImmutableList.of(), optionsProvider, true);
    }

    public static EntityContext create(Entity entity, @NonNull Field<?> field, OptionsProvider optionsProvider) {
        return new EntityContext(Optional.empty(), entity, ImmutableMap.of(),
                ImmutableList.of(FieldDescriptor.from(field)),
                ImmutableList.of(), optionsProvider, true);
    }

    public static EntityContext createWithUnappliedDeltas(Entity entity, List<LogicalArtifactDelta> unappliedDeltas,
            @NonNull List<Field<?>> fields, OptionsProvider optionsProvider) {
        return new EntityContext(Optional.empty(), entity, ImmutableMap.of(),
                fields.stream().map(FieldDescriptor::from).collect(Collectors.toList()),
                unappliedDeltas, optionsProvider, true);
    }

    /**
     * Differs from the single-field create only by passing false for the unique options provider
     * flag.
     */
    public static EntityContext createWithoutUniqueOptionsProvider(Entity entity, @NonNull Field<?> field,
            OptionsProvider optionsProvider) {
        return new EntityContext(Optional.empty(), entity, ImmutableMap.of(),
                ImmutableList.of(FieldDescriptor.from(field)), ImmutableList.of(), optionsProvider, false);
    }

    /**
     * Child context whose parent is the given context. It inherits the parent's options provider
     * and flag, while joint entities and deltas start empty, and the field is wrapped as the only
     * descriptor.
     */
    public static EntityContext createChildContext(@NonNull EntityContext parentContext, Entity entity,
            Field<?> field) {
        return new EntityContext(Optional.of(parentContext), entity, ImmutableMap.of(),
                ImmutableList.of(FieldDescriptor.from(field)),
                ImmutableList.of(), parentContext.getOptionsProvider(), parentContext.getUseUniqueOptionsProvider());
    }

    public static EntityContext createChildContext(@NonNull EntityContext parentContext, Entity entity) {
        return new EntityContext(Optional.of(parentContext), entity, ImmutableMap.of(), ImmutableList.of(),
                ImmutableList.of(), parentContext.getOptionsProvider(), parentContext.getUseUniqueOptionsProvider());
    }

    /**
     * The mutable child keeps the parent's options provider but sets the unique options provider
     * flag to true, whatever the parent holds.
     */
    public static MutableEntityContext createChildContext(@NonNull MutableEntityContext parentContext,
            MutableEntity entity) {
        return new MutableEntityContext(Optional.of(parentContext), entity, ImmutableMap.of(), ImmutableList.of(),
                ImmutableList.of(), parentContext.getOptionsProvider(), true);
    }

    /**
     * Copy of the context that keeps every part except the fields, which are replaced rather than
     * merged. For example, a context with fields a and b given [c] ends up with only c.
     */
    public static EntityContext createWithFields(@NonNull EntityContext context, @NonNull List<Field<?>> fields) {
        return new EntityContext(context.getParent(), context.getEntity(), context.getJointEntities(),
                fields.stream().map(FieldDescriptor::from).collect(Collectors.toList()),
                context.getUnappliedEntityDeltas(), context.getOptionsProvider(),
                context.getUseUniqueOptionsProvider());
    }

    /**
     * Same as createWithFields, but it takes descriptors that are already built, so no
     * FieldDescriptor.from conversion happens.
     */
    public static EntityContext createWithFieldDescriptors(@NonNull EntityContext context,
            List<FieldDescriptor<?>> fields) {
        return new EntityContext(context.getParent(), context.getEntity(), context.getJointEntities(),
                fields, context.getUnappliedEntityDeltas(), context.getOptionsProvider(),
                context.getUseUniqueOptionsProvider());
    }

    public static MutableEntityContext createWithFields(@NonNull MutableEntityContext context,
            @NonNull List<Field<?>> fields) {
        return new MutableEntityContext(context.getParent(), context.getEntity(), context.getJointEntities(),
                fields.stream().map(FieldDescriptor::from).collect(Collectors.toList()),
                context.getUnappliedEntityDeltas(), context.getOptionsProvider(),
                context.getUseUniqueOptionsProvider());
    }

    public static MutableEntityContext createWithFieldDescriptors(@NonNull MutableEntityContext context,
            List<FieldDescriptor<?>> fields) {
        return new MutableEntityContext(context.getParent(), context.getEntity(), context.getJointEntities(),
                fields, context.getUnappliedEntityDeltas(), context.getOptionsProvider(),
                context.getUseUniqueOptionsProvider());
    }

    /**
     * Root context with the given name-to-entity map as joint entities and with no fields or
     * deltas.
     */
    public static EntityContext createWithJointEntities(Entity entity, Map<String, Entity> jointEntities,
            OptionsProvider optionsProvider) {
        return new EntityContext(Optional.empty(), entity, jointEntities, ImmutableList.of(), ImmutableList.of(),
                optionsProvider, true);
    }

}
