/*
 * Turns entity mappings into lists of readable change descriptions. With no original, every field
 * and constant mapping is listed under the given label. With an original, MappingDeltaComputer
 * splits the mappings into added, removed and same-endpoint pairs. Added and removed mappings are
 * listed with an "Added" or "Removed" prefix, and each pair is described by comparing its value
 * transformations. Every described mapping yields a summary line naming its kind and name,
 * followed by any lines that ValueTransformationDeltaChangeDescriptionComputer produces for its
 * transformation.
 */
package com.selvovo.internal.hub.mapping;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Streams;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.mapping.EntityMappings;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.description.ValueTransformationDeltaChangeDescriptionComputer;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class EntityMappingDeltaDescriptionComputer {

    private final MappingDeltaComputer mappingDeltaComputer;
    private final ValueTransformationDeltaChangeDescriptionComputer valueTransformationDeltaChangeDescriptionComputer;

    @Inject
    EntityMappingDeltaDescriptionComputer(MappingDeltaComputer mappingDeltaComputer,
            ValueTransformationDeltaChangeDescriptionComputer valueTransformationDeltaChangeDescriptionComputer) {
        this.mappingDeltaComputer = mappingDeltaComputer;
        this.valueTransformationDeltaChangeDescriptionComputer = valueTransformationDeltaChangeDescriptionComputer;
    }

    /**
     * Used when there is nothing to compare against: field mappings come first, then constant
     * mappings, each prefixed only by the label.
     */
    List<ConfigurationElementDeltaChangeDescription> computeChangeDescription(String mappingLabel,
            EntityMappings mapping) {
        return computeDescriptionsForMappings(mappingLabel,
                concat(mapping.getFieldMappings(), mapping.getConstantMappings()));
    }

    List<ConfigurationElementDeltaChangeDescription> computeChangeDescription(String mappingLabel,
            EntityMappings mapping, EntityMappings original) {
        // Field and constant mappings are diffed separately because they use different
        // endpoint-equivalence rules.
        MappingDeltaComputer.FieldMappingDelta fieldMappingDelta = mappingDeltaComputer.computeFieldMappingDelta(mapping.getFieldMappings(),
                original.getFieldMappings());
        MappingDeltaComputer.ConstantValueMappingDelta constantValueMappingDelta = mappingDeltaComputer
                .computeConstantValueMappingDelta(mapping.getConstantMappings(), original.getConstantMappings());

        // Output order is added, then removed, then updated field mappings, then updated constant
        // mappings. Within each group, the order follows set or map iteration rather than the
        // original list order.
        ImmutableList.Builder<ConfigurationElementDeltaChangeDescription> changes = ImmutableList.builder();

        changes.addAll(computeDescriptionsForMappings(concatWithSpace("Added", mappingLabel),
                concat(fieldMappingDelta.getAdded(), constantValueMappingDelta.getAdded())));

        changes.addAll(computeDescriptionsForMappings(concatWithSpace("Removed", mappingLabel),
                concat(fieldMappingDelta.getRemoved(), constantValueMappingDelta.getRemoved())));

        changes.addAll(computeDescriptionsForUpdatedMappings(mappingLabel,
                fieldMappingDelta.getCurrentToOriginalMappingsWithSameEndpoints()));
        changes.addAll(computeDescriptionsForUpdatedMappings(mappingLabel,
                constantValueMappingDelta.getCurrentToOriginalMappingsWithSameEndpoints()));

        return changes.build();
    }

    private List<ConfigurationElementDeltaChangeDescription> computeDescriptionsForUpdatedMappings(String mappingLabel,
            Map<? extends Mapping, ? extends Mapping> currentToOriginalMappingsWithSameEndpoints) {
        return currentToOriginalMappingsWithSameEndpoints.entrySet().stream()
                .map(e -> computeDescriptionsForUpdatedMapping(mappingLabel, e.getKey(), e.getValue()))
                .flatMap(Collection::stream).collect(Collectors.toList());
    }

    /**
     * An unchanged endpoint pair is described only through its transformations. If neither side
     * has one, the pair produces no entries. In every case the summary names the current mapping,
     * which has the same endpoints as the original.
     */
    private List<ConfigurationElementDeltaChangeDescription> computeDescriptionsForUpdatedMapping(String mappingLabel,
            Mapping current, Mapping original) {
        ValueTransformation<?, ?> transformation = current.getValueTransformation();
        ValueTransformation<?, ?> originalTransformation = original.getValueTransformation();

        // A transformation on both sides is diffed. A transformation only on the current side is
        // reported under "Added", for example "Added Foo Field Mapping "x"" for a label of Foo and
        // a mapping named x.
        if (transformation != null) {
            if (originalTransformation != null) {
                return valueTransformationDeltaChangeDescriptionComputer.computeChangeDescription(
                        computeSummary(mappingLabel, current), transformation, originalTransformation);
            } else {
                return valueTransformationDeltaChangeDescriptionComputer.computeChangeDescription(
                        computeSummary(concatWithSpace("Added", mappingLabel), current), transformation);
            }
        }

        // The transformation exists only in the original, so it is described under "Removed".
        if (originalTransformation != null) {
            return valueTransformationDeltaChangeDescriptionComputer.computeChangeDescription(
                    computeSummary(concatWithSpace("Removed", mappingLabel), current), originalTransformation);
        }

        return ImmutableList.of();
    }

    private List<ConfigurationElementDeltaChangeDescription> computeDescriptionsForMappings(String prefix,
            List<? extends Mapping> mappings) {
        return mappings.stream().flatMap(m -> computeDescriptionsForMapping(prefix, m).stream())
                .collect(Collectors.toList());
    }

    /**
     * The summary is emitted as a change with no details. It is then reused as the prefix for the
     * transformation lines, so those lines read as belonging to this mapping.
     */
    private List<ConfigurationElementDeltaChangeDescription> computeDescriptionsForMapping(String prefix,
            Mapping mapping) {
        String summary = computeSummary(prefix, mapping);
        return ImmutableList.<ConfigurationElementDeltaChangeDescription> builder()
                .add(new ConfigurationElementDeltaChangeDescription(summary, ImmutableList.of()))
                .addAll(computeDescriptionsForTransform(summary, mapping)).build();
    }

    private List<? extends Mapping> concat(Collection<? extends Mapping> first, Collection<? extends Mapping> second) {
        return Streams.concat(first.stream(), second.stream()).collect(Collectors.toList());
    }

    private List<ConfigurationElementDeltaChangeDescription> computeDescriptionsForTransform(String prefix,
            Mapping mapping) {
        // A mapping without a value transformation adds nothing beyond its summary line.
        return Optional.ofNullable(mapping.getValueTransformation())
                .map(t -> valueTransformationDeltaChangeDescriptionComputer.computeChangeDescription(prefix, t))
                .orElseGet(ImmutableList::of);
    }

    /**
     * Trimming covers an empty second part: "Added" with "" gives "Added" instead of "Added ".
     */
    private String concatWithSpace(String first, String second) {
        return MessageFormat.format("{0} {1}", first, second).trim();
    }

    /**
     * Trimming covers an empty prefix: a prefix of "" and a name of x give Field Mapping "x" with
     * no leading space.
     */
    private String computeSummary(String prefix, Mapping mapping) {
        if (mapping instanceof ConstantValueMapping) {
            return MessageFormat.format("{0} Constant Value Mapping \"{1}\"", prefix, mapping.name()).trim();
        }
        return MessageFormat.format("{0} Field Mapping \"{1}\"", prefix, mapping.name()).trim();
    }

}
