package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.util.Collection;
import java.util.Set;

/**
 * Represents fields that have been changed during a sync, and the state of the previous artifact.
 */
public class ArtifactChangeFields {
    private final Set<Field<?>> changedFields;
    private final Set<FieldDescriptor<?>> changedJointFields;
    private final Set<Field<?>> changedLogicalFields;
    private final boolean previousArtifactStateKnown;

    /**
     * A map from changed logical artifact field to the artifact fields that are affected from it
     */
    private final SetMultimap<Field<?>, Field<?>> toModelChangedLogicalToArtifactField;

    /**
     * A map from changed artifact field to the logical artifact fields that are affected from it
     */
    private final SetMultimap<Field<?>, Field<?>> fromModelChangedLogicalToArtifactField;
    private final boolean propagateAllFields;

    /**
     * Creates a new instance with no changed fields or descriptors, meaning nothing structural on the artifact has
     * changed.
     */
    public ArtifactChangeFields(boolean previousArtifactStateKnown) {
        // Every set and mapping is empty and propagateAllFields is false, so no field is reported
        // as changed and lookups return empty sets.
        this(ImmutableSet.of(), ImmutableSet.of(), previousArtifactStateKnown, ImmutableSetMultimap.of(),
                ImmutableSetMultimap.of(), ImmutableSet.of(), false);
    }

    /**
     * Creates a new instance with the given changed fields and field mappings.
     * 
     * @param changedFields
     *            the fields being changed
     * @param changedJointFields
     *            the joint field descriptors that are being changed
     * @param previousArtifactStateKnown
     *            true iff the previous state of the artifact corresponding the existing delta is known
     * @param toModelChangedLogicalToArtifactField
     *            a map from changed fields in the logical artifact to fields in the model that are affected by them
     * @param fromModelChangedLogicalToArtifactField
     *            a map from changed fields in the model to fields in the logical artifact that are affected by them
     * @param potentialLogicalArtifactChangedFields
     *            List of fields of the logical artifact that may have changed
     * @param propagateAllFields
     *            true iff we know that all fields on the artifact have been provided
     */
    public ArtifactChangeFields(Set<Field<?>> changedFields, Set<FieldDescriptor<?>> changedJointFields,
            boolean previousArtifactStateKnown, SetMultimap<Field<?>, Field<?>> toModelChangedLogicalToArtifactField,
            SetMultimap<Field<?>, Field<?>> fromModelChangedLogicalToArtifactField,
            Collection<Field<?>> potentialLogicalArtifactChangedFields, boolean propagateAllFields) {
        // All inputs are copied into immutable collections, so callers may keep mutating their own
        // sets and multimaps without affecting this instance.
        this.changedFields = ImmutableSet.copyOf(changedFields);
        this.changedJointFields = ImmutableSet.copyOf(changedJointFields);
        this.previousArtifactStateKnown = previousArtifactStateKnown;
        this.toModelChangedLogicalToArtifactField = ImmutableSetMultimap.copyOf(toModelChangedLogicalToArtifactField);
        this.fromModelChangedLogicalToArtifactField = ImmutableSetMultimap
                .copyOf(fromModelChangedLogicalToArtifactField);
        // The logical set is a live union view over two immutable sets, so it is read-only; it
        // always contains every key of the to-model mapping even if that field was not passed as a
        // potential change.
        this.changedLogicalFields = Sets.union(ImmutableSet.copyOf(potentialLogicalArtifactChangedFields),
                this.toModelChangedLogicalToArtifactField.keySet());
        this.propagateAllFields = propagateAllFields;
    }

    /**
     * @return the changedFields
     */
    public Set<Field<?>> getChangedFields() {
        return changedFields;
    }

    /**
     * @return the changedJointFields
     */
    public Set<FieldDescriptor<?>> getChangedJointFields() {
        return changedJointFields;
    }

    /**
     * @return true iff all fields of the artifact should be propagated
     */
    public boolean getPropagateAllFields() {
        return this.propagateAllFields;
    }
    
    /**
     * @return The set of fields changed on the logical artifact.
     */
    public Set<Field<?>> getChangedLogicalFields() {
        return changedLogicalFields;
    }

    /**
     * @return The set of fields changed on the model artifact that are within some way affected by a changed
     *         logicalField
     */
    public Set<Field<?>> getArtifactFieldsMappedToLogicalArtifactField(Field<?> logicalArtifactField) {
        // Returns an empty set, not null, for a field with no mapping, as Guava multimaps do.
        return this.toModelChangedLogicalToArtifactField.get(logicalArtifactField);
    }

    /**
     * @return The set of fields changed on the logical artifact that are within some way affected by a changed
     *         modelField
     */
    public Set<Field<?>> getArtifactFieldsMappedFromLogicalArtifactField(Field<?> artifactField) {
        // Returns an empty set, not null, when the field has no entry.
        return this.fromModelChangedLogicalToArtifactField.get(artifactField);
    }

    /**
     * @return true iff the previous state of the artifact represented by this object is known.
     */
    public boolean isPreviousArtifactStateKnown() {
        return previousArtifactStateKnown;
    }
    
    /**
     * 
     * @param additionalLogicalArtifactFieldToArtifactFields
     *            A setmultimap of all target fields of a logical artifact to all fields that are affected
     * @return a copy with the additional mappings added and their artifact fields marked as changed
     */
    public ArtifactChangeFields withAdditionalLogicalToArtifactFields(final SetMultimap<Field<?>, Field<?>> additionalLogicalArtifactFieldToArtifactFields) {
        // Fails fast on null; an empty multimap yields an equal copy.
        Preconditions.checkNotNull(additionalLogicalArtifactFieldToArtifactFields);
        ImmutableSetMultimap.Builder<Field<?>, Field<?>> newLogicalToArtifactFields = ImmutableSetMultimap.builder();
        // Existing mappings come first; duplicate key/value pairs collapse because the result is a
        // set multimap.
        newLogicalToArtifactFields.putAll(toModelChangedLogicalToArtifactField);
        newLogicalToArtifactFields.putAll(additionalLogicalArtifactFieldToArtifactFields);

        ImmutableSet.Builder<Field<?>> newChangedFields = ImmutableSet.builder();
        newChangedFields.addAll(getChangedFields());
        // Only the mapped artifact fields become changed fields; the new keys reach the logical
        // changed set through the union built in the constructor.
        newChangedFields.addAll(additionalLogicalArtifactFieldToArtifactFields.values());
        // The same previous-state and propagate flags and the from-model mapping are carried over
        // unchanged; this instance is left untouched.
        return new ArtifactChangeFields(newChangedFields.build(),
                getChangedJointFields(), previousArtifactStateKnown, newLogicalToArtifactFields.build(),
                fromModelChangedLogicalToArtifactField, getChangedLogicalFields(), propagateAllFields);
    }
}
