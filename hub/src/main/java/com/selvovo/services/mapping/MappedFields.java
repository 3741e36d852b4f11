/*
 * Holds an immutable pairing of model fields and collection fields together with the mappings that
 * carry values toward the model and toward the collection. The constructor copies every input into
 * Guava immutable collections, so the getters hand out read-only views. combine builds a new
 * instance from two that share at least one field, and hasValidTransformation checks the mapping
 * list for one direction through isValidMapping. The checked getters are for callers that need
 * exactly one field on one side.
 */
package com.selvovo.services.mapping;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.hub.mapping.MappingDirection;
import com.selvovo.hub.transform.ValueTransformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Field sets drop duplicates, but mapping lists keep their order and any repeats, and equals
 * compares them that way.
 */
public class MappedFields {
    private final Set<Field<?>> modelFields;
    private final Set<Field<?>> collectionFields;
    private final List<Mapping> mappingsToModel;
    private final List<Mapping> mappingsToCollection;

    public MappedFields(Collection<Field<?>> modelFields,
            Collection<Field<?>> collectionFields, List<Mapping> mappingsToModel,
            List<Mapping> mappingsToCollection){
        // A null argument fails here with a NullPointerException carrying the message, before any
        // copy is made.
        Preconditions.checkNotNull(modelFields, "Must provide modelFields");
        Preconditions.checkNotNull(collectionFields, "Must provide collectionFields");
        Preconditions.checkNotNull(mappingsToModel, "Must provide mappingsToModel");
        Preconditions.checkNotNull(mappingsToCollection, "Must provide mappingsToCollection");

        // Copying into Guava immutable collections rejects null elements and, for the sets, merges
        // duplicate fields.
        this.modelFields = ImmutableSet.copyOf(modelFields);
        this.collectionFields = ImmutableSet.copyOf(collectionFields);
        this.mappingsToModel = ImmutableList.copyOf(mappingsToModel);
        this.mappingsToCollection = ImmutableList.copyOf(mappingsToCollection);
    }
    
    /**
     * Combines with other mapped fields, joining the fields and mappings of both.
     * 
     * @throws IllegalStateException if none of the model fields nor collection fields is intersecting.
     */
    public MappedFields combine(MappedFields other){
        // The state check throws only when both sides are disjoint. For example, this {A}->{x} and
        // other {B}->{x} share x, so the result is {A,B}->{x}. By contrast, {A}->{x} and {B}->{y}
        // throw.
        Preconditions.checkNotNull(other, "Must provide other %s", 
                MappedFields.class.getSimpleName());
        
        // there needs to be an intersection between the model and collection fields
        Preconditions.checkState(
                !(Collections.disjoint(modelFields, other.modelFields) 
                        && Collections.disjoint(collectionFields, other.collectionFields)),
                "Can only merge mappings with intersecting fields");
        
        // The mappings of this instance come first and the other's follow, with repeats kept.
        List<Mapping> combinedMappingsToModel = new ArrayList<>(mappingsToModel);
        combinedMappingsToModel.addAll(other.mappingsToModel);
        
        List<Mapping> combinedMappingsToCollection = new ArrayList<>(mappingsToCollection);
        combinedMappingsToCollection.addAll(other.mappingsToCollection);
        
        // Sets.union is a live view, and the constructor copies it, so the result does not depend
        // on either source.
        return new MappedFields(
                Sets.union(modelFields, other.modelFields), 
                Sets.union(collectionFields, other.collectionFields), 
                combinedMappingsToModel, 
                combinedMappingsToCollection);
    }
    
    public List<Mapping> getMappingsToModel() {
        return mappingsToModel;
    }

    public List<Mapping> getMappingsToCollection() {
        return mappingsToCollection;
    }

    public Collection<Field<?>> getModelFields() {
        return modelFields;
    }

    public Collection<Field<?>> getCollectionFields() {
        return collectionFields;
    }
    
    /**
     * A null direction throws. MODEL_TO_COLLECTION reads mappingsToCollection, and every other
     * direction reads mappingsToModel. An empty list gives false.
     */
    public boolean hasValidTransformation(MappingDirection direction) {
        checkDirection(direction);

        if (direction.equals(MappingDirection.MODEL_TO_COLLECTION)) {
            return mappingsToCollection.stream().anyMatch(this::isValidMapping);
        } else {
            return mappingsToModel.stream().anyMatch(this::isValidMapping);
        }
    }

    /**
     * Will return the only one of the 'modelFields' in this field mapping.
     * 
     * @throws IllegalStateException if there is not exactly one model field.
     */
    public Field<?> getModelFieldChecked() {
        // The size check comes first so the error message can list both sides. The collection
        // fields are named as the target, and the model fields as what was found.
        Preconditions.checkState(modelFields.size() == 1, 
                "Expected only one field to map to %s, but found %s", 
                collectionFieldsString(), modelFieldsString());
        return Iterables.getOnlyElement(modelFields);
    }
    
    /**
     * Mirrors getModelFieldChecked, with the sides swapped.
     */
    public Field<?> getCollectionFieldChecked() {
        Preconditions.checkState(collectionFields.size() == 1, 
                "Expected only one field to map to %s, but found %s", 
                modelFieldsString(), collectionFieldsString());
        return Iterables.getOnlyElement(collectionFields);
    }
    
    /**
     * Returns the argument so it can be used inline, and throws NullPointerException on null.
     */
    private static MappingDirection checkDirection(MappingDirection direction) {
        return Preconditions.checkNotNull(direction, "Must provide direction");
    }
    
    private String collectionFieldsString() {
        // Joins the log identities as "[a, b]". An empty set gives "[]".
        return getCollectionFields().stream().map(Field::logIdentity).collect(Collectors.joining(", ", "[", "]"));
    }

    private String modelFieldsString() {
        return getModelFields().stream().map(Field::logIdentity).collect(Collectors.joining(", ", "[", "]"));
    }
    
    /**
     * A ConstantValueMapping always counts as valid. Any other mapping is treated as a
     * FieldMapping and counts only when it has a transformation and validate() on the value
     * returned by copy() reports no error.
     */
    private boolean isValidMapping(Mapping mapping) {
        return mapping instanceof ConstantValueMapping || 
                Optional.ofNullable((FieldMapping) mapping)
                .filter(m -> m.getValueTransformation() != null)
                .filter(m -> ! ((ValueTransformation) Preconditions.checkNotNull(m.getValueTransformation())).copy().validate().isError())
                .isPresent();
    }
    
    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof MappedFields)) {
            return false;
        }
        MappedFields other = (MappedFields) obj;
        // Fields are compared as sets, so order does not matter, but mapping lists must match in
        // order.
        return modelFields.equals(other.modelFields) &&
                collectionFields.equals(other.collectionFields) &&
                mappingsToModel.equals(other.mappingsToModel) &&
                mappingsToCollection.equals(other.mappingsToCollection);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same four values that equals compares, so equal instances hash alike.
        return Objects.hash(modelFields, collectionFields, 
                mappingsToModel, mappingsToCollection);
    }
    
    @Override
    public String toString() {
        // Model fields are shown by label and collection fields by log identity.
        return MoreObjects.toStringHelper(getClass())
                .add("modelFields", modelFields.stream().map(Field::getLabel).toArray())
                .add("collectionFields", collectionFields.stream().map(Field::logIdentity).toArray())
                .add("mappingsToModel", mappingsToModel)
                .add("mappingsToCollection", mappingsToCollection)
                .toString();
    }
}
