/*
 * Converts mappings between the service form, where each direction is a separate one-way mapping,
 * and a REST form that holds both directions together. Going outward, the one-way converter fills
 * in the forward direction from the source mapping. The target mapping's field and constant
 * mappings are then merged in as inverse data for artifacts, and for test steps and worklogs when
 * those schemas exist. Going inward, the REST mapping is optionally swapped end for end and passed
 * to the one-way converter. Only field mappings with a value transformation are kept, and the
 * model id, repository handle and optional mapping id are then set.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingBuilder;
import com.selvovo.hub.mapping.EntityMappings;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.internal.services.rest.EntitySchemas;
import com.selvovo.internal.services.rest.SchemaPair;
import com.selvovo.internal.services.rest.SchemaType;
import com.selvovo.services.rest.model.RestFieldDescriptor;
import com.selvovo.services.rest.model.RestFieldMapping;
import com.selvovo.services.rest.model.RestInvertibleArtifactAndModelMapping;
import com.selvovo.services.rest.model.RestInvertibleEntityMappings;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class InvertibleArtifactAndModelMappingConverter {

    private final ArtifactAndModelMappingConverter oneWayMappingConverter;

    public enum ValidationMode {
        STRICT,
        LENIENT
    }

    @Inject
    InvertibleArtifactAndModelMappingConverter(ArtifactAndModelMappingConverter mappingConverter) {
        this.oneWayMappingConverter = mappingConverter;
    }

    public RestInvertibleArtifactAndModelMapping convertToRestWithCurrentSchemas(ArtifactAndModelMapping sourceEntityMappingModel,
            ArtifactAndModelMapping targetEntityMappingModel, EntitySchemas entitySchemas) {

        Preconditions.checkNotNull(sourceEntityMappingModel);
        Preconditions.checkNotNull(targetEntityMappingModel);

        RestInvertibleArtifactAndModelMapping restInvertibleEntityMappingModel = new RestInvertibleArtifactAndModelMapping();
        // The forward direction must be written first, because setInverseMappings reads the field
        // mappings it leaves here to decide which inverse mappings to pair and which to add. The
        // target mapping's default person handle is used for this forward conversion.
        oneWayMappingConverter.convertToRest(restInvertibleEntityMappingModel, sourceEntityMappingModel,
                targetEntityMappingModel.getDefaultPersonHandle(), entitySchemas);
        // Inverse mappings are read against the inverted schemas, so the target side's fields act
        // as sources. Artifact mappings are always merged; test step and worklog mappings are
        // merged only when the schemas include those types.
        setInverseMappings(targetEntityMappingModel.getArtifactMappings(),
                entitySchemas.invert().getSchemaPair(SchemaType.ARTIFACT),
                restInvertibleEntityMappingModel.getArtifactMappings());

        if (entitySchemas.hasTestStepSchemas()) {
            setInverseMappings(targetEntityMappingModel.getTestStepMappings(),
                    entitySchemas.invert().getSchemaPair(SchemaType.TEST_STEP),
                    restInvertibleEntityMappingModel.getTestStepMappings());
        }

        if (entitySchemas.hasWorklogSchemas()) {
            setInverseMappings(targetEntityMappingModel.getWorklogMappings(),
                    entitySchemas.invert().getSchemaPair(SchemaType.WORKLOG),
                    restInvertibleEntityMappingModel.getWorklogMappings());
        }

        // The person mapping script id is taken from the target mapping, not the source.
        restInvertibleEntityMappingModel.setPersonMappingScriptId(targetEntityMappingModel.getPersonMappingScriptId());

        return restInvertibleEntityMappingModel;
    }

    public ArtifactAndModelMapping convertToService(
            RestInvertibleArtifactAndModelMapping restMapping,
            EntitySchemas entitySchemas,
            @Nullable String mappingId,
            String artifactModelId,
            ValidationMode validationMode,
            boolean invert,
            ArtifactRepositoryHandle defaultTargetRepositoryHandle) {

        // The REST mapping, model id and validation mode must be non-null; the schemas and the
        // default target repository handle are not checked here.
        Preconditions.checkNotNull(restMapping);
        Preconditions.checkNotNull(artifactModelId);
        Preconditions.checkNotNull(validationMode);

        ArtifactAndModelMappingBuilder builder;
        // When invert is true, the REST mapping is swapped end for end and read against the
        // inverted schemas, so the stored result runs from target to source. Only in that case is
        // the REST mapping's default person handle passed on; the forward case passes null.
        if (invert) {
            builder = oneWayMappingConverter.convertToService(
                    invert(restMapping),
                    entitySchemas.invert(),
                    validationMode,
                    defaultTargetRepositoryHandle,
                    restMapping.getDefaultPersonHandle());
        } else {
            builder = oneWayMappingConverter.convertToService(
                    restMapping,
                    entitySchemas,
                    validationMode,
                    defaultTargetRepositoryHandle,
                    null);
        }

        // Field mappings without a value transformation are dropped from all three groups after
        // the one-way conversion. For example, three artifact field mappings of which one has a
        // transformation leave just that one.
        builder.artifactFieldMappings(fieldMappingsWithValueTransformation(builder.getArtifactFieldMappings()));
        builder.testStepFieldMappings(fieldMappingsWithValueTransformation(builder.getTestStepFieldMappings()));
        builder.worklogFieldMappings(fieldMappingsWithValueTransformation(builder.getWorklogFieldMappings()));

        builder.artifactModelId(artifactModelId);
        builder.repositoryHandle(defaultTargetRepositoryHandle);
        // With a null mapping id the builder's id is left untouched.
        if (mappingId != null) {
            builder.id(mappingId);
        }
        return builder.create();
    }

    /**
     * Ensures that the set of field and constant mappings (forward and inverse) are correctly represented.
     *
     * <p/>
     * The field mappings already exist in "restInvertibleEntityMappings". These are (explicitly) the forward mappings (source -&gt; target) that have been
     * defined by a user. This method must detect and fill-in any missing inverse mappings. An inverse mapping is detected if there is no mapping defined in
     * "restInvertibleEntityMappings" whose sources equal the target of the existing mapping and whose targets equal the sources of the existing mapping
     * 
     */
    private void setInverseMappings(EntityMappings targetEntityMappings,
            SchemaPair inverseSchemas,
            RestInvertibleEntityMappings restInvertibleEntityMappings) {

        // The builder starts with every existing forward mapping, so all of them survive. Each
        // inverse mapping is then either attached to a matching forward mapping or appended as a
        // new, flipped entry.
        ImmutableList.Builder<RestFieldMapping> fieldMappings = ImmutableList.builder();
        fieldMappings.addAll(restInvertibleEntityMappings.getFieldMappings());

        for (RestFieldMapping inverseFieldMapping : oneWayMappingConverter.convertFieldMappings(targetEntityMappings,
                inverseSchemas)) {

            Optional<RestFieldMapping> forInverse = forInverse(inverseFieldMapping,
                    Preconditions.checkNotNull(restInvertibleEntityMappings.getFieldMappings()));
            if (forInverse.isPresent()) {
                // On a match, the inverse mapping's value transformation becomes the forward
                // mapping's inverse transformation. This changes an object already added to the
                // builder, so the change appears in the built list.
                forInverse.get().setInverseValueTransformation(inverseFieldMapping.getValueTransformation());
            } else {
                // Without a match, the inverse mapping is flipped to read forward, and its own
                // transformation is stored as the inverse transformation.
                fieldMappings.add(invert(inverseFieldMapping));
            }
        }
        restInvertibleEntityMappings.setFieldMappings(fieldMappings.build());

        // The target side's constant mappings are stored as inverse constant mappings, resolved
        // against the inverted pair's default target schema.
        restInvertibleEntityMappings
                .setInverseConstantMappings(oneWayMappingConverter.convertConstantMappings(targetEntityMappings,
                        inverseSchemas.getDefaultTargetSchema()));
    }

    /**
     * Swaps sources with targets and the value transformation with the inverse transformation, so
     * applying it twice restores the fields; null sources or targets throw NullPointerException.
     */
    private RestFieldMapping invert(RestFieldMapping restFieldMappingModel) {
        return new RestFieldMapping(
                Preconditions.checkNotNull(restFieldMappingModel.getTargets()),
                Preconditions.checkNotNull(restFieldMappingModel.getSources()),
                restFieldMappingModel.getInverseValueTransformation(),
                restFieldMappingModel.getValueTransformation());
    }

    /**
     * Builds a new object and leaves the argument unchanged. All three mapping groups are
     * inverted, while the person mapping script id and default person handle are copied unchanged.
     */
    RestInvertibleArtifactAndModelMapping invert(RestInvertibleArtifactAndModelMapping mapping) {
        RestInvertibleArtifactAndModelMapping inverse = new RestInvertibleArtifactAndModelMapping();
        invertMappings(mapping.getArtifactMappings(), inverse.getArtifactMappings());
        invertMappings(mapping.getTestStepMappings(), inverse.getTestStepMappings());
        invertMappings(mapping.getWorklogMappings(), inverse.getWorklogMappings());
        inverse.setPersonMappingScriptId(mapping.getPersonMappingScriptId());
        inverse.setDefaultPersonHandle(mapping.getDefaultPersonHandle());
        return inverse;
    }

    private void invertMappings(RestInvertibleEntityMappings mappings,
            RestInvertibleEntityMappings inverseMappings) {

        // Schemas and constant mappings swap roles. Null field mappings leave the inverse's field
        // mappings at their initial value.
        inverseMappings.setSourceSchema(mappings.getTargetSchema());
        inverseMappings.setTargetSchema(mappings.getSourceSchema());
        if (mappings.getFieldMappings() != null) {
            // field mappings may be unset on an uninitialized mapping
            inverseMappings.setFieldMappings(Preconditions.checkNotNull(mappings.getFieldMappings()).stream()
                    .map(this::invert)
                    .collect(Collectors.toList()));
        }
        inverseMappings.setConstantMappings(mappings.getInverseConstantMappings());
        inverseMappings.setInverseConstantMappings(mappings.getConstantMappings());
    }

    private Optional<RestFieldMapping> forInverse(RestFieldMapping inverseMapping,
            Iterable<RestFieldMapping> mappings) {
        // Matching compares ordered field-id lists, so a forward mapping from A,B to C pairs with
        // an inverse mapping from C to A,B but not with one from C to B,A. The first match wins,
        // and the result is empty if there is none.
        List<String> inverseMappingSourceIds = getFieldIds(Preconditions.checkNotNull(inverseMapping.getSources()));
        List<String> inverseMappingTargetIds = getFieldIds(Preconditions.checkNotNull(inverseMapping.getTargets()));

        for (RestFieldMapping mapping : mappings) {
            List<String> mappingSourceIds = getFieldIds(Preconditions.checkNotNull(mapping.getSources()));
            List<String> mappingTargetIds = getFieldIds(Preconditions.checkNotNull(mapping.getTargets()));
            if (mappingSourceIds.equals(inverseMappingTargetIds)
                    && mappingTargetIds.equals(inverseMappingSourceIds)) {
                return Optional.of(mapping);
            }
        }
        return Optional.empty();
    }

    private List<String> getFieldIds(List<RestFieldDescriptor> fieldDescriptors) {
        // A descriptor without an id throws NullPointerException.
        return fieldDescriptors.stream()
                .map(fieldDescriptor -> Preconditions.checkNotNull(fieldDescriptor.getId()))
                .collect(Collectors.toList());
    }

    private List<FieldMapping> fieldMappingsWithValueTransformation(List<FieldMapping> mappings) {
        return mappings.stream()
                .filter(hasValueTransformation())
                .collect(Collectors.toList());
    }

    private Predicate<FieldMapping> hasValueTransformation() {
        return mapping -> mapping.getValueTransformation() != null;
    }
}
