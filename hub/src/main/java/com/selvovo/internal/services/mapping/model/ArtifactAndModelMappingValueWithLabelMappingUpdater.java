package com.selvovo.internal.services.mapping.model;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.MappingDirection;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueWithLabelMapping;
import com.selvovo.hub.transform.ValueWithLabelMappingConfiguration;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * This component handles updating {@link ValueWithLabelMapping}s of an
 * {@link ArtifactAndModelMapping} following changes in the model options. The {@link MappingDirection} determines
 * whether the source or the target of a mapping refers to the model.
 */
@Component
class ArtifactAndModelMappingValueWithLabelMappingUpdater {

    /**
     * If any option referenced by a {@link ValueWithLabelMapping} has had its label changed (i.e. been renamed) or has
     * been removed in the updated model, return an updated {@link ArtifactAndModelMapping} with its
     * {@link ValueWithLabelMapping}s updated. Otherwise returns {@link Optional#empty()}.
     */
    Optional<ArtifactAndModelMapping> updateMappingsForRenamedModelOptionsIfAffected(
            ArtifactAndModelMapping entityMapping, ArtifactModelOptionDelta optionDelta, ArtifactModel model,
            MappingDirection direction) {
        // Each field mapping is rebuilt independently and order is preserved, so the list can be
        // compared element by element with the original below.
        List<FieldMapping> updatedFieldMappings = entityMapping.getArtifactMappings().getFieldMappings().stream()
                .map(fieldMapping -> updateFieldMappingValueWithLabelMapping(fieldMapping, optionDelta, model,
                        direction)).collect(Collectors.toList());
        // Unchanged field mappings are returned as the same instances, so equality here means no
        // option in the delta touched this mapping and callers can skip persisting it.
        if (updatedFieldMappings.equals(entityMapping.getArtifactMappings().getFieldMappings())) {
            return Optional.empty();
        } else {
            return Optional.of(entityMapping.copy().artifactFieldMappings(updatedFieldMappings).create());
        }
    }

    /**
     * Update the {@link ValueWithLabelMapping}s of a {@link FieldMapping}'s {@link ValueTransformation}.
     */
    private FieldMapping updateFieldMappingValueWithLabelMapping(FieldMapping fieldMapping,
            ArtifactModelOptionDelta optionDelta, ArtifactModel model, MappingDirection direction) {
        // Working on a copy of the transformation means the original field mapping is never
        // mutated, even when its configuration is replaced.
        Optional<ValueTransformationBuilder<ValueWithLabelMappingConfiguration, ?, ?>> transformationBuilder = getValueWithLabelMappingConfigurationTransformBuilder(fieldMapping);
        Optional<ValueWithLabelMappingConfiguration> configuration = transformationBuilder
                .map(ValueTransformationBuilder::getConfiguration);
        Optional<Field<?>> modelField = resolveModelField(fieldMapping, model, direction);
        // Field mappings without a value-with-label transformation, or whose model side cannot be
        // resolved in the model, are returned untouched.
        if (configuration.isPresent() && modelField.isPresent()) {
            ValueWithLabelMappingConfiguration updatedConfiguration = updateValueWithLabelMappingConfiguration(
                    configuration.get(), optionDelta, modelField.get(), direction);
            if (!updatedConfiguration.equals(configuration.get())) {
                return FieldMapping.create(fieldMapping.getSources(), fieldMapping.getTargets(),
                        transformationBuilder.get().configure(updatedConfiguration).create());
            }
        }
        return fieldMapping;
    }

    /**
     * Returns a value if a {@link ValueWithLabelMappingConfiguration} exists in {@link FieldMapping#getValueTransformation()}
     */
    @SuppressWarnings("unchecked")
    private Optional<ValueTransformationBuilder<ValueWithLabelMappingConfiguration, ?, ?>> getValueWithLabelMappingConfigurationTransformBuilder(
            FieldMapping fieldMapping) {
        // A null value transformation yields an empty result rather than failing. The cast is
        // unchecked but only applied after the configuration type has been tested.
        return Optional.ofNullable(fieldMapping.getValueTransformation()).map(ValueTransformation::copy)
                .filter(builder -> builder.getConfiguration() instanceof ValueWithLabelMappingConfiguration)
                .map(builder -> (ValueTransformationBuilder<ValueWithLabelMappingConfiguration, ?, ?>) builder);
    }

    private ValueWithLabelMappingConfiguration updateValueWithLabelMappingConfiguration(
            ValueWithLabelMappingConfiguration configuration, ArtifactModelOptionDelta optionDelta, Field<?> field,
            MappingDirection direction) {
        // Fields with no removed or relabelled options have no delta, so the configuration is
        // returned as the same instance.
        Optional<OptionsDelta> optionsDelta = optionDelta.getDelta(field);
        if (!optionsDelta.isPresent()) {
            return configuration;
        }

        // Mappings referencing a removed option come back as null and are filtered out, so the
        // list can shrink.
        List<ValueWithLabelMapping> updatedMappings = configuration.getMappings().stream()
                .map(mapping -> getUpdatedMapping(mapping, optionsDelta.get(), direction)).filter(Objects::nonNull)
                .collect(Collectors.toList());

        String newDefaultValue = updateDefaultValue(configuration, optionsDelta.get());

        // Returning the original instance when nothing changed lets the caller detect "unaffected"
        // with equals and avoid rebuilding the field mapping.
        if (updatedMappings.equals(configuration.getMappings())
                && com.google.common.base.Objects.equal(newDefaultValue, configuration.getDefaultForUnmappedValues())) {
            return configuration;
        }
        return new ValueWithLabelMappingConfiguration(updatedMappings, configuration.isCopyUnmappedByLabel(),
                newDefaultValue);
    }

    @Nullable
    private String updateDefaultValue(ValueWithLabelMappingConfiguration configuration, OptionsDelta optionsDelta) {
        // A null default means unmapped values have no fallback, and it stays null.
        if (configuration.getDefaultForUnmappedValues() != null) {
            Optional<ValueWithLabel> oldDefaultValue = optionsDelta.getUpdatedAndRemovedValues().stream()
                    .filter(v -> v.getLabel().equals(configuration.getDefaultForUnmappedValues())).findAny();
            if (oldDefaultValue.isPresent()) {
                // If the default's option was removed and has no new value, the default becomes
                // null rather than keeping a label that no longer exists.
                return optionsDelta.getNewValue(oldDefaultValue.get()).map(ValueWithLabel::getLabel).orElse(null);
            }
        }
        return configuration.getDefaultForUnmappedValues();
    }

    /**
     * Resolves a {@link FieldMapping}'s underlying model field. The direction of the mapping determines from which
     * field descriptor.
     *
     * @param fieldMapping
     *            The field mapping whose field to use
     * @param direction
     *            The mapping direction to pick the field descriptor used to select model field
     * @return The resolved model field
     */
    private Optional<Field<?>> resolveModelField(FieldMapping fieldMapping, ArtifactModel model,
            MappingDirection direction) {
        // For collection-to-model the model field is the target; otherwise it is the source. Only
        // the first descriptor on that side is used.
        return direction == MappingDirection.COLLECTION_TO_MODEL ? resolveFirst(fieldMapping.getTargets(), model)
                : resolveFirst(fieldMapping.getSources(), model);
    }

    private Optional<Field<?>> resolveFirst(List<FieldDescriptor<?>> descriptors, ArtifactModel model) {
        // Resolution fails softly: an empty descriptor list or a descriptor that does not resolve
        // in the model both give empty.
        return descriptors.stream().findFirst().map(fd -> fd.resolveWithin(model.createWorkingCopy()))
                .filter(Optional::isPresent).map(Optional::get);
    }

    /**
     * Tries to update a {@link ValueWithLabelMapping}'s model label by applying the {@link OptionsDelta}. If the model
     * side of the mapping refers to a removed option, the mapping is dropped and {@code null} is returned. If nothing
     * changes, the original mapping is returned.
     *
     * @param mapping
     *            The {@link ValueWithLabelMapping} to update
     * @param direction
     *            The {@link MappingDirection}. Identifies if to use {@link ValueWithLabelMapping#getSource()} or
     *            {@link ValueWithLabelMapping#getTarget()} when applying {@link #getUpdatedLabel(String, OptionsDelta)
     *            label updates}
     * @param optionsDelta
     *            The {@link OptionsDelta}
     */
    @Nullable
    private ValueWithLabelMapping getUpdatedMapping(ValueWithLabelMapping mapping, OptionsDelta optionsDelta,
            MappingDirection direction) {
        // Removal is checked against the model-side label only, chosen by direction, so a
        // collection-side label equal to a removed option keeps the mapping.
        String modelLabel = direction == MappingDirection.COLLECTION_TO_MODEL ? mapping.getTarget()
                : mapping.getSource();
        if (optionsDelta.getRemovedValues().stream().map(ValueWithLabel::getLabel)
                .anyMatch(label -> com.google.common.base.Objects.equal(label, modelLabel))) {
            return null;
        }
        ValueWithLabelMapping updatedMapping = createUpdatedMapping(mapping, optionsDelta, direction);
        // Returning the original instance when labels are unchanged keeps list equality in the
        // caller meaningful.
        if (com.google.common.base.Objects.equal(mapping.getSource(), updatedMapping.getSource())
                && com.google.common.base.Objects.equal(mapping.getTarget(), updatedMapping.getTarget())) {
            return mapping;
        } else {
            return updatedMapping;
        }
    }

    /**
     * Creates an updated {@link ValueWithLabelMapping} where the model side of the mapping is updated.
     *
     * @see #getUpdatedLabel(String, OptionsDelta)
     */
    private ValueWithLabelMapping createUpdatedMapping(ValueWithLabelMapping mapping, OptionsDelta optionsDelta,
            MappingDirection direction) {
        // Only the model side is relabelled; the collection-side label is copied as is.
        if (direction == MappingDirection.COLLECTION_TO_MODEL) {
            return new ValueWithLabelMapping(mapping.getSource(), getUpdatedLabel(mapping.getTarget(), optionsDelta));
        } else {
            return new ValueWithLabelMapping(getUpdatedLabel(mapping.getSource(), optionsDelta), mapping.getTarget());
        }
    }

    /**
     * Update a label using a matching {@link OptionsDelta}. If no updated or removed option with the old label has a
     * new value within the specified {@link OptionsDelta}, the label will remain unchanged.
     */
    @Nullable
    private String getUpdatedLabel(@Nullable String oldLabel, OptionsDelta optionsDelta) {
        // A null label maps to null, so mappings with an empty side are never changed here.
        if (oldLabel == null) {
            return null;
        }
        // An option without a new value keeps its old label. For example, a delta relabelling
        // "Open" to "New" turns a model label "Open" into "New", and leaves "Closed" as it is.
        return optionsDelta.getUpdatedAndRemovedValues().stream().filter(option -> oldLabel.equals(option.getLabel()))
                .findFirst().flatMap(optionsDelta::getNewValue).map(ValueWithLabel::getLabel).orElse(oldLabel);
    }
}
