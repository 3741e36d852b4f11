/*
 * Wraps one entity being transformed, together with its joint entities, the field descriptors in
 * scope, an options provider and deltas not yet applied, and answers field, option and value
 * queries against them. Field lookups go through getEntityWithField, which picks a joint entity
 * when the descriptor's origin names a joint id and the main entity otherwise. Artifact-level
 * queries walk up the parent chain, so a nested context reports the root context's artifact rather
 * than its own entity. Single-field queries answer only when exactly one descriptor is in scope.
 */
package com.selvovo.hub.transform.context;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.types.testmanagement.TestStepBuilder;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.artifactmodel.LogicalTestStep;
import com.selvovo.hub.artifactmodel.LogicalTestStepWorkingCopy;
import com.selvovo.hub.artifactmodel.LogicalWorklog;
import com.selvovo.hub.artifactmodel.LogicalWorklogWorkingCopy;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.transform.UniqueOptionsProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The abstraction of an Entity in the context of a transformation.
 */
public class EntityContext {

    /**
     * Empty for the root context; when present, every artifact-level query is answered by the
     * parent instead of this entity.
     */
    private final Optional<EntityContext> parent;
    private final Entity entity;
    /**
     * Keyed by joint id, and copied into an immutable map in the constructor.
     */
    private final Map<String, Entity> jointEntities;
    private final List<FieldDescriptor<?>> fieldDescriptors;
    private final OptionsProvider optionsProvider;
    /**
     * When true, every options lookup wraps optionsProvider in a new UniqueOptionsProvider.
     */
    private final boolean useUniqueOptionsProvider;
    /**
     * Deltas whose changed fields are copied onto a working copy when a logical artifact with
     * applied changes is requested.
     */
    private final List<LogicalArtifactDelta> unappliedEntityDeltas;

    /**
     * All references are required, and the three collections are copied into immutable ones, so
     * the context cannot be changed through the caller's collections later.
     */
    EntityContext(Optional<EntityContext> parent, Entity entity, Map<String, Entity> jointEntities,
            List<FieldDescriptor<?>> fieldDescriptors, List<LogicalArtifactDelta> unappliedEntityDeltas,
            OptionsProvider optionsProvider, boolean useUniqueOptionsProvider) {

        this.parent = Preconditions.checkNotNull(parent, "Must provide a parent");
        this.entity = Preconditions.checkNotNull(entity, "Must provide an entity");
        this.jointEntities = ImmutableMap.copyOf(Preconditions.checkNotNull(jointEntities, "Must provide jointEntities"));
        this.unappliedEntityDeltas = ImmutableList.copyOf(Preconditions.checkNotNull(unappliedEntityDeltas,
                "Must provide unappliedEntityDeltas"));
        this.fieldDescriptors = ImmutableList.copyOf(Preconditions.checkNotNull(fieldDescriptors,
                "Must provide fieldDescriptors"));
        this.optionsProvider = Preconditions.checkNotNull(optionsProvider, "Must provide an optionsProvider");
        this.useUniqueOptionsProvider = useUniqueOptionsProvider;

        // sanity check
        fieldDescriptors.forEach(fd -> {
            // Each descriptor must resolve in the main entity or in at least one joint entity,
            // else IllegalArgumentException. This accepts a match in any joint entity, while
            // getEntityWithField later looks only in the joint named by the descriptor's origin,
            // so a descriptor that passes here can still resolve to nothing later.
            Preconditions.checkArgument(fd.resolveWithin(entity).isPresent()
                    || jointEntities.values().stream().anyMatch(joint -> fd.resolveWithin(joint).isPresent()),
                    "Schema of entity or joint entities must contain field %s", fd.logIdentity());
        });
    }

    /**
     * @return the current entity
     */
    public Entity getEntity() {
        return entity;
    }

    /**
     * @return the joint entities per {@link EntityLocation#getJointId()}
     */
    public Map<String, Entity> getJointEntities() {
        return jointEntities;
    }

    /**
     * @return the {@link Entity} in which this field is defined
     */
    public Optional<Entity> getEntityWithField(FieldDescriptor<?> field) {
        // A joint id routes the lookup to that joint entity only, and the main entity is not
        // consulted. If jointEntities has no entry for the id, or the field does not resolve
        // there, the result is empty.
        Optional<String> jointId = field.getOrigin().getEntityLocation().getJointId();
        if (jointId.isPresent()) {
            return jointId.map(jointEntities::get).flatMap(joint -> field.resolveWithin(joint).map(f -> joint));
        }
        // Without a joint id, the main entity is returned only when the field resolves within it.
        return field.resolveWithin(entity).map(f -> entity);

    }

    /**
     * Lists all {@link Field}s that this entity context describes.
     * 
     * @return the fields specified by this entity context or an empty list if none can be resolved
     */
    public List<Field<?>> getFields() {
        // Descriptors whose entity or field cannot be resolved are dropped, so the list can be
        // shorter than fieldDescriptors but keeps their order.
        return fieldDescriptors.stream()
                .map(field -> getEntityWithField(field).flatMap(e -> field.resolveWithin(e)))
                .flatMap(Optional::stream)
                .collect(Collectors.toList());
    }

    /**
     * Lists all {@link Field}s that this entity context describes with {@link Options} for that field.
     * 
     * @return a list of fields and corresponding options, or empty options if the field has no options associated. Only
     *         fields that can be resolved will be listed.
     */
    public List<Map.Entry<Field<?>, Optional<Options>>> getFieldsWithOptions() {
        List<Map.Entry<Field<?>, Optional<Options>>> list = new ArrayList<>();
        for (FieldDescriptor<?> fd : fieldDescriptors) {
            Optional<Field<?>> field = getField(fd);
            if (field.isPresent()) {
                Optional<Options> options;
                // Options are fetched only for fields reporting hasOptions; other fields get
                // Optional.empty rather than empty Options, so callers can tell the two cases
                // apart.
                if (field.get().hasOptions()) {
                    options = Optional.of(listOptions(fd));
                } else {
                    options = Optional.empty();
                }

                list.add(Maps.immutableEntry(field.get(), options));
            }

        }
        return ImmutableList.copyOf(list);
    }

    /**
     * Lists the {@link Options} for the field that this entity context describes.
     * 
     * @return the {@link Options} of the described field. The resulting {@link Options} are empty if the field does not
     *         describe a field that has {@link Options} or if the current entity or field can not be resolved.
     */
    public Options listOptions() {
        // Works only with exactly one field descriptor. With zero or several, getFieldDescriptor
        // is empty and empty Options are returned, as they are when the entity or field cannot be
        // resolved.
        return getFieldDescriptor().map(fd -> {
            Optional<Entity> entityWithField = getEntityWithField(fd);
            Optional<Field<?>> field = entityWithField.flatMap(e -> fd.resolveWithin(e)).map(Field.class::cast);
            if (!entityWithField.isPresent() || !field.isPresent()) {
                return Options.create();
            }
            // optionsProvider() may wrap the provider in a UniqueOptionsProvider, depending on
            // useUniqueOptionsProvider.
            return optionsProvider().listOptions(entityWithField.get(), field.get());
        }).orElse(Options.create());
    }

    /**
     * @return the current field of the described type if specified by the {@link FieldDescriptor}s and resolvable
     *         against the current {@link Entity}
     */
    public Optional<Field<?>> getField() {
        // Empty unless exactly one descriptor is in scope and it resolves against its entity.
        return getFieldDescriptor()
                .flatMap(field -> getEntityWithField(field).flatMap(e -> field.resolveWithin(e)))
                .map(Field.class::cast);
    }

    public Optional<ArtifactRepositoryHandle> getRepositoryHandle() {
        // Taken from the original artifact, so in a child context it also comes from the root.
        return getOriginalArtifact().map(PartialArtifact::getRepositoryHandle);
    }

    /**
     * @return the {@link Artifact} before any changes to this entity where applied
     */
    public Optional<Artifact> getOriginalArtifact() {
        // Delegates up the parent chain; only the root context inspects its own entity, so a
        // child's entity plays no part here.
        return parent.map(EntityContext::getOriginalArtifact).orElseGet(this::originalArtifact);
    }

    /**
     * @return the {@link Artifact} with all applied changes of this entity
     */
    public Optional<Artifact> getArtifact() {
        // Same delegation as getOriginalArtifact, but the root reports the working copy's current
        // state.
        return parent.map(EntityContext::getArtifact).orElseGet(this::artifact);
    }

    /**
     * @return the current entity as {@link LogicalArtifact} before all applied changes
     */
    public Optional<LogicalArtifact> getLogicalArtifact() {
        return parent.map(EntityContext::getLogicalArtifact).orElseGet(this::logicalArtifact);
    }

    /**
     * @return the current entity as {@link LogicalArtifact} with all applied changes
     */
    public Optional<LogicalArtifact> getLogicalArtifactWithAppliedChanges() {
        // Only the root's unapplied deltas are applied, since a child hands the whole call to its
        // parent.
        return parent.map(EntityContext::getLogicalArtifactWithAppliedChanges)
                .orElseGet(this::logicalArtifactWithAppliedChanges);
    }

    public Optional<TestStep> getTestStep() {
        if (entity instanceof TestStep) {
            return Optional.of((TestStep) entity);
        }
        if (entity instanceof TestStepBuilder) {
            // A builder is turned into a TestStep by calling create on every request.
            return Optional.of(((TestStepBuilder) entity).create());
        }
        return Optional.empty();
    }

    public Optional<LogicalWorklog> getLogicalWorklog() {
        if (entity instanceof LogicalWorklog) {
            return Optional.of((LogicalWorklog) entity);
        }
        if (entity instanceof LogicalWorklogWorkingCopy) {
            // A working copy is converted with toLogicalWorklog on every request; other entities
            // give empty.
            return Optional.of(((LogicalWorklogWorkingCopy) entity).toLogicalWorklog());
        }
        return Optional.empty();
    }

    public Optional<Worklog> getWorklog() {
        if (entity instanceof Worklog) {
            return Optional.of((Worklog) entity);
        }
        if (entity instanceof WorklogBuilder) {
            return Optional.of(((WorklogBuilder) entity).create());
        }
        return Optional.empty();
    }

    public Optional<LogicalTestStep> getLogicalTestStep() {
        if (entity instanceof LogicalTestStep) {
            return Optional.of((LogicalTestStep) entity);
        }
        if (entity instanceof LogicalTestStepWorkingCopy) {
            return Optional.of(((LogicalTestStepWorkingCopy) entity).toLogicalTestStep());
        }
        return Optional.empty();
    }

    /**
     * @return a list of unapplied deltas declared by the current entity
     */
    public List<LogicalArtifactDelta> getUnappliedEntityDeltas() {
        return unappliedEntityDeltas;
    }

    /**
     * @return the original value of the field specified by the current scope
     */
    public @Nullable Object getOriginalValue() {
        // Reads the raw attribute from whichever entity holds the field. It gives null when the
        // descriptor count is not one or resolution fails, and otherwise whatever getAttribute
        // returns.
        return getFieldDescriptor().map(fd -> {
            Optional<Entity> entityWithField = getEntityWithField(fd);
            Optional<Field<?>> field = entityWithField.flatMap(e -> fd.resolveWithin(e)).map(Field.class::cast);
            if (!entityWithField.isPresent() || !field.isPresent()) {
                return null;
            }
            return entityWithField.get().getAttribute(field.get());
        }).orElse(null);
    }

    boolean getUseUniqueOptionsProvider() {
        return useUniqueOptionsProvider;
    }

    /**
     * Returns the unwrapped provider, not the UniqueOptionsProvider wrapper that optionsProvider()
     * may build.
     */
    OptionsProvider getOptionsProvider() {
        return optionsProvider;
    }

    public Optional<EntityContext> getParent() {
        return parent;
    }

    private LogicalArtifact createLogicalArtifactWithAppliedChanges(LogicalArtifact artifact) {
        // Deltas are applied in list order onto a working copy, so when two deltas change the same
        // field, the later delta's value is set last.
        LogicalArtifactWorkingCopy workingCopy = artifact.createWorkingCopy();
        unappliedEntityDeltas.forEach(d -> applyDelta(d, workingCopy));

        return workingCopy.toLogicalArtifact();
    }

    private void applyDelta(LogicalArtifactDelta delta, LogicalArtifactWorkingCopy workingCopy) {
        LogicalArtifact artifact = delta.getArtifact();
        // Only the fields the delta reports as changed are copied, taking their values from the
        // delta's own artifact. The raw Field cast lets a Field<?> be set with an Object value.
        delta.getChangedFields().forEach(f -> workingCopy.setAttribute((Field) f, artifact.getAttribute(f)));
    }

    private OptionsProvider optionsProvider() {
        // A new wrapper is built on every call rather than kept.
        return useUniqueOptionsProvider ? UniqueOptionsProvider.create(optionsProvider) : optionsProvider;
    }

    private Optional<Artifact> originalArtifact() {
        if (entity instanceof ArtifactWorkingCopy) {
            ArtifactWorkingCopy workingCopy = (ArtifactWorkingCopy) entity;
            Artifact workingCopyArtifact = workingCopy.toArtifact();
            // For a working copy, the stored original is returned only when toArtifact reports
            // isCreated; otherwise the working copy's current artifact is returned as the
            // original.
            if (workingCopyArtifact.isCreated()) {
                return Optional.of(workingCopy.getOriginal());
            } else {
                return Optional.of(workingCopyArtifact);
            }
        }

        if (entity instanceof Artifact) {
            return Optional.of((Artifact) entity);
        }

        return Optional.empty();
    }

    private Optional<Artifact> artifact() {
        if (entity instanceof ArtifactWorkingCopy) {
            ArtifactWorkingCopy workingCopy = (ArtifactWorkingCopy) entity;
            return Optional.of(workingCopy.toArtifact());
        }

        if (entity instanceof Artifact) {
            return Optional.of((Artifact) entity);
        }

        return Optional.empty();
    }

    private Optional<LogicalArtifact> logicalArtifact() {
        // A working copy is converted with toLogicalArtifact, a plain logical artifact is used as
        // is, and any other entity gives empty.
        if (entity instanceof LogicalArtifactWorkingCopy) {
            LogicalArtifactWorkingCopy workingCopy = (LogicalArtifactWorkingCopy) entity;
            return Optional.of(workingCopy.toLogicalArtifact());
        }
        if (entity instanceof LogicalArtifact) {
            return Optional.of((LogicalArtifact) entity);
        }
        return Optional.empty();
    }

    private Optional<LogicalArtifact> logicalArtifactWithAppliedChanges() {
        return logicalArtifact().map(this::createLogicalArtifactWithAppliedChanges);
    }

    private Optional<FieldDescriptor<?>> getFieldDescriptor() {
        // The single-field accessors rely on this: with two descriptors in scope, getField,
        // listOptions and getOriginalValue all return their empty result.
        if (fieldDescriptors.size() != 1) {
            return Optional.empty();
        }
        return Optional.of(this.fieldDescriptors.get(0));
    }

    /**
     * Same resolution as the public listOptions, but for a given descriptor, so
     * getFieldsWithOptions can use it whatever the descriptor count.
     */
    private Options listOptions(FieldDescriptor<?> fieldDescriptor) {
        Optional<Entity> entityWithField = getEntityWithField(fieldDescriptor);
        Optional<Field<?>> field = entityWithField.flatMap(e -> fieldDescriptor.resolveWithin(e))
                .map(Field.class::cast);
        if (!entityWithField.isPresent() || !field.isPresent()) {
            return Options.create();
        }
        return optionsProvider().listOptions(entityWithField.get(), field.get());
    }

    /**
     * Resolves one descriptor as getFields does, but keeps an Optional per descriptor.
     */
    private Optional<Field<?>> getField(FieldDescriptor<?> fieldDescriptor) {
        Optional<Entity> entityWithField = getEntityWithField(fieldDescriptor);
        return entityWithField.flatMap(e -> fieldDescriptor.resolveWithin(e)).map(Field.class::cast);
    }

}
