/*
 * Works out which field mappings of a collection's to-model mapping must be dropped when an
 * artifact joint is deleted or updated. Both entry points look up the collection that encloses the
 * joint and its mapping to the model, then run one shared filter pass. That pass rebuilds the
 * mapping without the field mappings that fail a predicate and collects the rejected ones. On
 * delete the predicate rejects any field mapping with a source field whose origin points at the
 * joint; on update it rejects those whose joint-sourced fields no longer resolve in the joint's
 * current artifact schema. An empty result means there is nothing to change.
 */
package com.selvovo.internal.services.mapping.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.artifacts.schema.ArtifactJointSchemaService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Computes the changes that exist on {@link ArtifactAndModelMapping}s that are affected by updates or deletes of other
 * entities such as {@link ArtifactJoint}s.
 * 
 * For example this computer would verify the integrity of Mappings when Related items/Artifact Joints are removed
 * or whenever a Related Item is changed.
 * 
 * It is used to perform integrity checks whenever an action on an artifact joint is performed, i.e on updates and delete.
 */
@Component
class ArtifactAndModelMappingArtifactJointConsequenceComputer {

    /**
     * The schema service is used only on the update path; the other two services locate the
     * enclosing collection and its to-model mapping.
     */
    private final ArtifactJointSchemaService artifactJointSchemaService;
    private final ArtifactJointService artifactJointService;
    private final RepositoryCollectionArtifactAndModelMappingService repositoryCollectionArtifactAndModelMappingService;

    /**
     * Pairs the rebuilt mapping with the field mappings that were taken out of it; a null mapping
     * is rejected and the removed list is copied into an immutable list, so the ArrayList filled
     * during filtering cannot change it afterwards.
     */
    static class MappingConsequence {
        private final ArtifactAndModelMapping updatedMapping;
        private final List<FieldMapping> removedFieldMappings;

        MappingConsequence(ArtifactAndModelMapping updatedMapping, List<FieldMapping> removedFieldMappings) {
            this.updatedMapping = Preconditions.checkNotNull(updatedMapping);
            this.removedFieldMappings = ImmutableList.copyOf(removedFieldMappings);
        }

        public ArtifactAndModelMapping getUpdatedMapping() {
            return updatedMapping;
        }

        public List<FieldMapping> getRemovedFieldMappings() {
            return removedFieldMappings;
        }
    }

    @Inject
    ArtifactAndModelMappingArtifactJointConsequenceComputer(
            ArtifactJointSchemaService artifactJointSchemaService,
            ArtifactJointService artifactJointService,
            RepositoryCollectionArtifactAndModelMappingService repositoryCollectionArtifactAndModelMappingService) {
        this.artifactJointSchemaService = artifactJointSchemaService;
        this.artifactJointService = artifactJointService;
        this.repositoryCollectionArtifactAndModelMappingService = repositoryCollectionArtifactAndModelMappingService;
    }

    /**
     * A field mapping survives only if none of its sources come from the deleted joint, so sources
     * [a from joint J, b from joint K] with J deleted cause the whole field mapping to be removed,
     * not just a.
     */
    Optional<MappingConsequence> computeMappingConsequenceForDeletedArtifactJoint(ArtifactJoint artifactJoint) {
        Predicate<FieldMapping> hasNoFieldsFromArtifactJoint = fieldMapping -> getSourceFieldsUsingArtifactJoint(
                fieldMapping, artifactJoint).isEmpty();
        return getToModelMappingFromEnclosingCollection(artifactJoint)
                .flatMap(mapping -> computeConsequencesToMapping(mapping, hasNoFieldsFromArtifactJoint));
    }

    /**
     * The artifact schema is fetched once and only when a mapping exists; field mappings with no
     * sources from this joint always pass, because allMatch on an empty list is true.
     */
    Optional<MappingConsequence> computeMappingConsequenceForUpdatedArtifactJoint(ArtifactJoint artifactJoint) {
        Optional<ArtifactAndModelMapping> mapping = getToModelMappingFromEnclosingCollection(artifactJoint);
        if (mapping.isPresent()) {
            Schema artifactSchema = artifactJointSchemaService.getArtifactSchema(artifactJoint);
            Predicate<FieldMapping> artifactJointFieldsInArtifactSchema = fieldMapping -> allSourceArtifactJointFieldsAreResolvableInSchema(
                    fieldMapping, artifactJoint, artifactSchema);
            return computeConsequencesToMapping(mapping.get(), artifactJointFieldsInArtifactSchema);
        }
        return Optional.empty();
    }

    private Optional<MappingConsequence> computeConsequencesToMapping(ArtifactAndModelMapping mapping,
            Predicate<FieldMapping> fieldMappingIsValid) {
        List<FieldMapping> removedFieldMappings = new ArrayList<>();
        // Each rejected field mapping is recorded in removedFieldMappings, in visit order, and
        // null is returned for it in place of the field mapping.
        ArtifactAndModelMapping updatedMapping = mapping.withModifiedFieldMappings(fieldMapping -> {
            if (!fieldMappingIsValid.test(fieldMapping)) {
                removedFieldMappings.add(fieldMapping);
                return null;
            }
            return fieldMapping;
        });
        // Returning empty when nothing was rejected lets callers skip persisting or reporting an
        // unchanged mapping.
        if (removedFieldMappings.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new MappingConsequence(updatedMapping, removedFieldMappings));
    }

    private boolean allSourceArtifactJointFieldsAreResolvableInSchema(FieldMapping fieldMapping,
            ArtifactJoint artifactJoint, Schema schema) {
        return getSourceFieldsUsingArtifactJoint(fieldMapping, artifactJoint).stream()
                .allMatch(fd -> fd.resolveWithin(schema).isPresent());
    }

    private List<FieldDescriptor<?>> getSourceFieldsUsingArtifactJoint(FieldMapping fieldMapping,
            ArtifactJoint artifactJoint) {
        return fieldMapping.getSources().stream().filter(fd -> fieldIsUsingArtifactJoint(fd, artifactJoint))
                .collect(Collectors.toList());
    }

    private boolean fieldIsUsingArtifactJoint(FieldDescriptor<?> field, ArtifactJoint artifactJoint) {
        // A field counts as using the joint only when its origin's entity location carries a joint
        // id equal to this joint's id; a field without a joint id never matches.
        return field.getOrigin().getEntityLocation().getJointId()
                .filter(artifactJoint.getId()::equals)
                .isPresent();
    }

    private Optional<ArtifactAndModelMapping> getToModelMappingFromEnclosingCollection(ArtifactJoint artifactJoint) {
        // A joint that has no enclosing collection raises NotFoundException, which is treated the
        // same as a collection without a to-model mapping: no consequence.
        try {
            RepositoryCollection collection = artifactJointService.findEnclosingCollection(artifactJoint.getId());
            return repositoryCollectionArtifactAndModelMappingService.getMappingToModel(collection);
        } catch (NotFoundException e) {
            return Optional.empty();
        }
    }
}
