/*
 * Holds what a value conversion needs: an optional person handle service, an optional default
 * person handle, optional source and target entity contexts, and a flag for creating new values.
 * Instances are immutable, and each with- and for- method returns a new instance that copies the
 * other fields and keeps the flag. The target-based methods require a target and throw
 * IllegalStateException when it is absent. forChild and getChildTupleContexts descend into nested
 * fields by building child entity contexts under the current target.
 */
package com.selvovo.hub.transform.context;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.transform.PersonHandleProviderService;

import java.util.List;
import java.util.Optional;

/**
 * Context necessary to convert a field value between the source and target system
 */
public class ValueTransformationContext {

    /**
     * The constructor checks all four Optional fields for null, so an empty Optional, not null,
     * marks a missing value.
     */
    private final Optional<PersonHandleProviderService> personHandleProviderService;

    private final Optional<PersonHandle> defaultPersonHandle;

    private final Optional<EntityContext> source;

    private final Optional<EntityContext> target;

    private final boolean createsNewValues;

    /**
     * Context with every part empty and the flag false, so the target-based methods on it throw
     * IllegalStateException.
     */
    public static ValueTransformationContext create() {
        return new ValueTransformationContext(Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());
    }

    /**
     * The only factory that sets createsNewValues to true; other factories pass false through the
     * four-argument constructor, and derived contexts keep the flag of the context they come from.
     */
    public static ValueTransformationContext createWithCreatesNewValues() {
        return new ValueTransformationContext(Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
                true);
    }

    /**
     * Sets no source, handle service or default handle. The target is a root entity context
     * holding the one target field, with the unique options provider flag true.
     */
    public static ValueTransformationContext create(OptionsProvider optionsProvider, Entity targetEntity,
            Field<?> targetField) {
        EntityContext target = EntityContexts.create(targetEntity, targetField, optionsProvider);
        return create(Optional.empty(), Optional.empty(), Optional.empty(), Optional.of(target));
    }

    public static ValueTransformationContext create(Optional<PersonHandleProviderService> personHandleProviderService,
            Optional<PersonHandle> defaultPersonHandle, Optional<EntityContext> source,
            Optional<EntityContext> target) {
        return new ValueTransformationContext(personHandleProviderService, defaultPersonHandle, source, target);
    }

    public Optional<EntityContext> getSource() {
        return source;
    }

    public Optional<EntityContext> getTarget() {
        return target;
    }

    /**
     * The new target is a child of the current target, so it inherits that context's options
     * provider and unique options provider flag. Source, handle settings and createsNewValues
     * carry over unchanged.
     */
    public ValueTransformationContext forChild(Entity targetEntity, Field<?> targetField) {
        Preconditions.checkNotNull(targetEntity, "Must provide targetEntity");
        Preconditions.checkNotNull(targetField, "Must provide targetField");
        EntityContext target = getTargetChecked();
        EntityContext newTarget = EntityContexts.createChildContext(target, targetEntity, targetField);

        return new ValueTransformationContext(personHandleProviderService, defaultPersonHandle, source,
                Optional.of(newTarget), createsNewValues);
    }

    public List<ValueTransformationContext> getChildTupleContexts() {
        EntityContext target = getTargetChecked();
        List<Field<?>> targetFields = target.getFields();
        // Tuple splitting needs at least two target fields; one field or none throws
        // IllegalStateException without a message.
        Preconditions.checkState(targetFields.size() > 1);

        // Each field yields its own child context on the same target entity, in field order. For
        // example, three fields give three contexts with one field each.
        return targetFields.stream().map(field -> forChild(target.getEntity(), field)).collect(
                ImmutableList.toImmutableList());

    }

    /**
     * Swaps the target entity by building a new root context with the old fields and options
     * provider. The old target's parent, joint entities and unapplied deltas are not carried over,
     * and its unique options provider flag becomes true.
     */
    public ValueTransformationContext withTargetEntity(Entity targetEntity) {
        Preconditions.checkNotNull(targetEntity, "Must provide targetEntity");

        EntityContext originalTarget = getTargetChecked();
        EntityContext newTarget = EntityContexts.create(targetEntity, originalTarget.getFields(),
                originalTarget.getOptionsProvider());

        return new ValueTransformationContext(personHandleProviderService, defaultPersonHandle, source,
                Optional.of(newTarget), createsNewValues);
    }

    /**
     * Replaces any existing handle service and keeps source, target and the rest.
     */
    public ValueTransformationContext withHandleProvider(PersonHandleProviderService handleService) {
        Preconditions.checkNotNull(handleService, "Must provide handleService");
        return new ValueTransformationContext(Optional.of(handleService), defaultPersonHandle, source, target,
                createsNewValues);
    }

    public Optional<PersonHandleProviderService> getPersonHandleProviderService() {
        return personHandleProviderService;
    }

    public ValueTransformationContext withDefaultPersonHandle(PersonHandle defaultPersonHandle) {
        Preconditions.checkNotNull(defaultPersonHandle, "Must provide defaultPersonHandle");
        return new ValueTransformationContext(personHandleProviderService, Optional.of(defaultPersonHandle), source,
                target, createsNewValues);
    }

    public Optional<PersonHandle> getDefaultPersonHandle() {
        return defaultPersonHandle;
    }
    
    public boolean createsNewValues() {
        return createsNewValues;
    }

    /**
     * Each target-based method uses this guard, so they all fail the same way before they touch
     * the target.
     */
    private EntityContext getTargetChecked() {
        Preconditions.checkState(getTarget().isPresent(), "Target must be present");
        return getTarget().get();
    }

    /**
     * Four-argument form used by the create factories; it fixes createsNewValues to false.
     */
    private ValueTransformationContext(Optional<PersonHandleProviderService> personHandleProviderService,
            Optional<PersonHandle> defaultPersonHandle, Optional<EntityContext> source, Optional<EntityContext> target) {
        this(personHandleProviderService, defaultPersonHandle, source, target, false);
    }
    /**
     * Every Optional argument must be non-null; a null throws NullPointerException with the given
     * message.
     */
    private ValueTransformationContext(Optional<PersonHandleProviderService> personHandleProviderService,
            Optional<PersonHandle> defaultPersonHandle, Optional<EntityContext> source, Optional<EntityContext> target, boolean createsNewValues) {
        this.personHandleProviderService = Preconditions.checkNotNull(personHandleProviderService,
                "Must provide personHandleProviderService");
        this.defaultPersonHandle = Preconditions.checkNotNull(defaultPersonHandle, "Must provide defaultPersonHandle");
        this.source = Preconditions.checkNotNull(source, "Must provide source");
        this.target = Preconditions.checkNotNull(target, "Must provide target");
        this.createsNewValues = createsNewValues;
    }
}
