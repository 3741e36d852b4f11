/*
 * Checks, before an artifact is created in a target partition, that no unapplied link change in a
 * preprocessing result would have to be written to a read-only field of the partition's artifact
 * schema. Only deltas made up solely of link fields are considered. Each of their changed fields
 * is traced through the first one-to-one field mapping whose source resolves to it, and that
 * mapping's target is resolved in the schema. The unapplied deltas are checked before the
 * ambiguous delta, and each check raises its own exception listing the offending fields.
 */
package com.selvovo.internal.hub.sync.services;

import static com.selvovo.artifacts.schema.FieldPredicates.ofType;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.exceptions.AmbiguousLinksException;
import com.selvovo.hub.mapping.exceptions.UnresolvedLinksException;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class PreprocessingResultValidator {

    private final CollectionPartitionSchemaService collectionPartitionSchemaService;

    @Inject
    PreprocessingResultValidator(CollectionPartitionSchemaService collectionPartitionSchemaService) {
        this.collectionPartitionSchemaService = collectionPartitionSchemaService;
    }

    /**
     * Order matters: when both checks would fail, UnresolvedLinksException is thrown and the
     * ambiguous delta is never examined.
     */
    void validatePreprocessingResultValidForCreation(PreprocessingResult preprocessingResult,
            ArtifactAndModelMapping effectiveMapping, CollectionPartition targetPartition) {

        validateUnappliedLinkDeltasTargetWritableField(preprocessingResult, effectiveMapping, targetPartition);
        validateUnappliedAmbiguousLinkDeltasTargetWritableField(preprocessingResult, effectiveMapping, targetPartition);
    }

    private void validateUnappliedLinkDeltasTargetWritableField(PreprocessingResult preprocessingResult,
            ArtifactAndModelMapping effectiveMapping, CollectionPartition targetPartition) {

        Set<Field<?>> fieldsTargetingReadOnlyLinkFieldsOnArtifactSchema = getLinkDeltasTargetingReadOnlyFieldOnArtifactSchema(
                preprocessingResult.getUnappliedDeltas(), effectiveMapping, targetPartition);

        if (!fieldsTargetingReadOnlyLinkFieldsOnArtifactSchema.isEmpty()) {
            throw new UnresolvedLinksException(fieldsTargetingReadOnlyLinkFieldsOnArtifactSchema);
        }
    }

    private void validateUnappliedAmbiguousLinkDeltasTargetWritableField(PreprocessingResult preprocessingResult,
            ArtifactAndModelMapping effectiveMapping, CollectionPartition targetPartition) {

        Set<Field<?>> fieldsTargetingReadOnlyLinkFieldsOnArtifactSchema = getLinkDeltasTargetingReadOnlyFieldOnArtifactSchema(
                ImmutableList.of(preprocessingResult.getUnappliedAmbiguousDelta()), effectiveMapping, targetPartition);

        if (!fieldsTargetingReadOnlyLinkFieldsOnArtifactSchema.isEmpty()) {
            throw new AmbiguousLinksException(fieldsTargetingReadOnlyLinkFieldsOnArtifactSchema);
        }
    }

    /**
     * Only deltas whose changed fields are all ArtifactLink-typed count. A delta that mixes link
     * and other fields is skipped entirely, and a delta with no changed fields passes the filter
     * but adds nothing. The schema is fetched once per call, and duplicates across deltas collapse
     * into one set.
     */
    private Set<Field<?>> getLinkDeltasTargetingReadOnlyFieldOnArtifactSchema(List<LogicalArtifactDelta> deltas,
            ArtifactAndModelMapping effectiveMapping, CollectionPartition targetPartition) {

        Schema artifactSchema = collectionPartitionSchemaService.getArtifactSchema(targetPartition);

        return deltas.stream()
                .filter(delta -> delta.getChangedFields().stream().allMatch(ofType(ArtifactLink.class)))
                .flatMap(d -> d.getChangedFields().stream())
                .filter(field -> fieldTargetsReadOnlyFieldOnSchema(effectiveMapping, field, artifactSchema))
                .collect(Collectors.toSet());
    }

    private boolean fieldTargetsReadOnlyFieldOnSchema(ArtifactAndModelMapping mapping,
            Field<?> sourceField, Schema schema) {

        // Fields with no one-to-one mapping, and mappings whose target is absent from the schema,
        // are treated as writable, so they never cause an exception.
        Optional<FieldMapping> fieldMapping = getOneToOneFieldMappingWithSource(mapping, sourceField);
        if (!fieldMapping.isPresent()) {
            return false;
        }

        // Index 0 is the only target, because the lookup keeps just single-source, single-target
        // mappings.
        return fieldMapping.get().getTargets().get(0)
                .resolveWithin(schema)
                .map(Field::isReadOnly)
                .orElse(false);
    }

    private Optional<FieldMapping> getOneToOneFieldMappingWithSource(ArtifactAndModelMapping mapping,
            Field<?> sourceField) {
        // Many-to-one and one-to-many mappings are ignored. If several one-to-one mappings resolve
        // the field, the first in mapping order is used.
        return mapping.getArtifactMappings().getFieldMappings().stream()
                .filter(m -> m.getSources().size() == 1 && m.getTargets().size() == 1)
                .filter(m -> m.getSources().get(0)
                        .resolveWithin(ImmutableList.of(sourceField))
                        .isPresent())
                .findFirst();
    }

}
