package com.selvovo.internal.services.mapping.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.EntityModelOptions;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * A collection of {@link Field}s whose options have been deleted or updated
 * between two {@link ArtifactModel} versions, and a delta (see {@link OptionsDelta}) identifying those changes.
 *
 * Fields with only added options are not included.
 */
class ArtifactModelOptionDelta {

    /**
     * Keys are fields from the old model; lookups go through equivalence rather than equals, so
     * fields from the new model also find their delta.
     */
    private final Map<Field<?>, OptionsDelta> optionsDeltaMap;

    /**
     * Create a {@link ArtifactModelOptionDelta option delta} between the two {@link ArtifactModel}s passed as
     * arguments.
     *
     * @param oldModel
     *            The first {@link ArtifactModel} to compare against the second.
     * @param newModel
     *            The second {@link ArtifactModel} to compare against and see if any option has been updated or
     *            removed.
     */
    ArtifactModelOptionDelta(ArtifactModel oldModel, ArtifactModel newModel) {
        Preconditions.checkNotNull(oldModel);
        Preconditions.checkNotNull(newModel);
        // The delta is computed once at construction and is immutable afterwards.
        optionsDeltaMap = createOptionsDeltaMap(oldModel.getArtifactSchemaModel().getOptions(),
                newModel.getArtifactSchemaModel().getOptions());
    }

    /**
     * Fields having their options updated in this {@link ArtifactModelOptionDelta}.
     */
    Set<Field<?>> fieldsWithChangedOptions() {
        return optionsDeltaMap.keySet();
    }

    /**
     * Get the {@link OptionsDelta option delta} for a field.
     *
     * @return the delta if present, otherwise {@link Optional#empty()}
     */
    Optional<OptionsDelta> getDelta(Field<?> field) {
        // A linear scan using equivalent rather than a hash lookup, because the given field may be
        // a different but equivalent instance.
        return getEquivalentField(optionsDeltaMap.keySet(), field).map(optionsDeltaMap::get);
    }

    private Map<Field<?>, OptionsDelta> createOptionsDeltaMap(EntityModelOptions oldOptions,
            EntityModelOptions newOptions) {
        ImmutableMap.Builder<Field<?>, OptionsDelta> deltas = ImmutableMap.builder();
        // Only fields that have options in the old model are considered, so fields that only gain
        // options never produce a delta.
        for (Field<?> field : oldOptions.getFieldsWithOptions()) {
            // TODO what about fields in old that do not exist in new???
            Optional<Field<?>> newField = getEquivalentField(newOptions, field);
            // Old fields without an equivalent in the new model are skipped and get no delta.
            if (newField.isPresent()) {
                OptionsDelta delta = new OptionsDelta(oldOptions.getOptions(field),
                        newOptions.getOptions(newField.get()));
                // Deltas with only added options are left out, which keeps
                // fieldsWithChangedOptions to fields whose existing mappings may be affected.
                if (!delta.getUpdatedAndRemovedValues().isEmpty()) {
                    deltas.put(field, delta);
                }
            }
        }
        return deltas.build();
    }

    private Optional<Field<?>> getEquivalentField(EntityModelOptions options, Field<?> field) {
        return getEquivalentField(options.getFieldsWithOptions(), field);
    }

    private Optional<Field<?>> getEquivalentField(Set<Field<?>> fields, Field<?> field) {
        return fields.stream().filter(field::equivalent).findFirst();
    }
}
