/*
 * Builds readable change descriptions for the value mapping configurations held by
 * transformations, leaving value-with-label mapping configurations aside. The public entry points
 * copy each transformation and pull out its configuration when it is a ValueMappingConfiguration.
 * They then either list a whole configuration, as added, removed or current, or compute a diff.
 * The diff wraps mappings so that equality depends only on source and target, lets ListDelta find
 * new and removed entries, and adds a separate entry when the auto-map-by-label flag changes. Each
 * mapping is rendered as source, arrow, target, and artifact handles are formatted with the
 * summary provider.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ListDelta;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.ChangedValue;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.SingleChangedValue;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.UpdatedChangedValue;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.ValueMapping;
import com.selvovo.hub.transform.ValueMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueWithLabelMappingConfiguration;
import com.selvovo.hub.transform.description.ValueTransformationConfigurationChangeDescriptionComputer;
import com.selvovo.internal.hub.transform.options.ValueMappingValueFormatter;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ValueMappingConfigurationChangeDescriptionComputer
        implements ValueTransformationConfigurationChangeDescriptionComputer {

    /**
     * Gives mappings equality by source and target only, so two mappings with the same pair count
     * as the same entry in the delta whatever else they hold.
     */
    @RequiredArgsConstructor
    @Getter
    private static class ValueMappingEqualityWrapper {
        @NonNull
        private final ValueMapping<?, ?> valueMapping;

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }
            // Requires an exact class match; null or any other type is unequal.
            if (obj == null || !getClass().equals(obj.getClass())) {
                return false;
            }
            ValueMappingEqualityWrapper other = (ValueMappingEqualityWrapper)obj;
            return Objects.equal(valueMapping.getSource(), other.valueMapping.getSource())
                    && Objects.equal(valueMapping.getTarget(), other.valueMapping.getTarget());
        }

        @Override
        public int hashCode() {
            // Hashes the same two values that equals compares, which keeps the equals and hashCode
            // contract.
            return Objects.hashCode(valueMapping.getSource(), valueMapping.getTarget());
        }
    }

    /**
     * Adapts ListDelta to raw mappings by wrapping both lists on the way in and unwrapping results
     * on the way out, so callers never handle the wrapper.
     */
    private static class ValueMappingDelta extends ListDelta<ValueMappingEqualityWrapper> {
        ValueMappingDelta(List<ValueMapping<?, ?>> newValues, List<ValueMapping<?, ?>> oldValues) {
            super(wrap(newValues), wrap(oldValues));
        }

        List<ValueMapping<?, ?>> getNewMappings() {
            return unwrap(getNewValues());
        }

        List<ValueMapping<?, ?>> getRemovedMappings() {
            return unwrap(getRemovedValues());
        }

        private static List<ValueMappingEqualityWrapper> wrap(List<ValueMapping<?, ?>> mappings) {
            return mappings.stream().map(ValueMappingEqualityWrapper::new).collect(Collectors.toList());
        }

        private List<ValueMapping<?, ?>> unwrap(List<ValueMappingEqualityWrapper> wrapped) {
            return wrapped.stream().map(ValueMappingEqualityWrapper::getValueMapping).collect(Collectors.toList());
        }
    }

    /**
     * Formats single mapping endpoints; artifact handles also need the summary provider below.
     */
    private final ValueMappingValueFormatter valueMappingValueFormatter;
    private final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider;

    @Inject
    protected ValueMappingConfigurationChangeDescriptionComputer(
            ValueMappingValueFormatter valueMappingValueFormatter,
            ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider) {
        this.valueMappingValueFormatter = valueMappingValueFormatter;
        this.artifactHandleWithSummaryProvider = artifactHandleWithSummaryProvider;
    }

    @Override
    public List<ConfigurationElementDeltaChangeDescription> computeTransformConfigurationChangeDescription(
            String summaryPrefix, ValueTransformation<?, ?> transformation,
            ValueTransformation<?, ?> originalTransformation) {

        Optional<ValueMappingConfiguration<ValueMapping<?, ?>, ?, ?>> configuration = getConfiguration(transformation);
        Optional<ValueMappingConfiguration<ValueMapping<?, ?>, ?, ?>> originalConfiguration = getConfiguration(
                originalTransformation);

        // There are four cases. Both present gives a diff, only the current gives an Added
        // listing, only the original gives a Removed listing, and neither gives an empty list. For
        // example, a transformation that newly gained a mapping configuration yields the auto-map
        // flag entry and the full mapping list, both suffixed Added.
        if (configuration.isPresent()) {
            if (originalConfiguration.isPresent()) {
                return computeChangeDescription(summaryPrefix, configuration.get(), originalConfiguration.get());
            }
            return createDescription(summaryPrefix, "Added", configuration.get());
        } else if (originalConfiguration.isPresent()) {
            return createDescription(summaryPrefix, "Removed", originalConfiguration.get());
        }
        return ImmutableList.of();
    }

    @Override
    public List<ConfigurationElementDeltaChangeDescription> computeTransformConfigurationChangeDescription(
            String summaryPrefix, ValueTransformation<?, ?> transformation) {
        Optional<ValueMappingConfiguration<ValueMapping<?, ?>, ?, ?>> configuration = getConfiguration(transformation);
        if (!configuration.isPresent()) {
            return ImmutableList.of();
        }
        // An empty suffix describes the configuration as it currently stands.
        return createDescription(summaryPrefix, "", configuration.get());
    }

    @Override
    public boolean isApplicable(ValueTransformation<?, ?> transformation) {
        // Reads the configuration type from a copy, since copy returns the builder that exposes
        // it. Value-with-label mapping configurations are assignable to ValueMappingConfiguration
        // too, so they are excluded explicitly and this computer does not describe them.
        Class<?> configurationType = transformation.copy().getConfigurationType();
        return ValueMappingConfiguration.class.isAssignableFrom(configurationType)
                && !ValueWithLabelMappingConfiguration.class.isAssignableFrom(configurationType);
    }

    private List<ConfigurationElementDeltaChangeDescription> computeChangeDescription(String summaryPrefix,
            ValueMappingConfiguration<ValueMapping<?, ?>, ?, ?> configuration,
            ValueMappingConfiguration<ValueMapping<?, ?>, ?, ?> originalConfiguration) {
        ValueMappingDelta delta = new ValueMappingDelta(configuration.getMappings(),
                originalConfiguration.getMappings());
        ImmutableList.Builder<ConfigurationElementDeltaChangeDescription> changes = ImmutableList.builder();
        // The flag entry appears only when the boolean differs, and it carries the old value then
        // the new one as strings, for example false then true.
        if (configuration.isCopyUnmappedByLabel() != originalConfiguration.isCopyUnmappedByLabel()) {
            ChangedValue value = new UpdatedChangedValue(Boolean.toString(originalConfiguration.isCopyUnmappedByLabel()), Boolean.toString(configuration.isCopyUnmappedByLabel())); 
            ConfigurationElementDeltaChangeDescription copyUnmappedByLabelDescription = new ConfigurationElementDeltaChangeDescription(
                    MessageFormat.format("{0} Field Value Mapping Auto Map By Label Updated", summaryPrefix), ImmutableList.of(value));
            
            changes.add(copyUnmappedByLabelDescription);
        }
        // Added and Removed entries appear only when the delta has items, so identical mapping
        // lists with an unchanged flag give an empty list. Changing only a mapping's target shows
        // as one Removed and one Added entry, because equality covers both source and target.
        if (!delta.getNewValues().isEmpty()) {
            changes.add(createDescription(summaryPrefix, "Added", delta.getNewMappings()));
        }
        if (!delta.getRemovedValues().isEmpty()) {
            changes.add(createDescription(summaryPrefix, "Removed", delta.getRemovedMappings()));
        }
        return changes.build();
    }

    /**
     * Lists a whole configuration: one entry for the auto-map flag and one listing every mapping,
     * both carrying the same suffix.
     */
    private List<ConfigurationElementDeltaChangeDescription> createDescription(String summaryPrefix,
            String summarySuffix, ValueMappingConfiguration<ValueMapping<?, ?>, ?, ?> configuration) {           
        // trim drops the trailing space that an empty suffix leaves, so the current-state
        // description has no dangling blank.
        ConfigurationElementDeltaChangeDescription copyUnmappedByLabelDescription = new ConfigurationElementDeltaChangeDescription(
                MessageFormat.format("{0} Field Value Mapping Auto Map By Label {1}", summaryPrefix, summarySuffix).trim(),
                ImmutableList.of(new SingleChangedValue(Boolean.toString(configuration.isCopyUnmappedByLabel()))));

        return ImmutableList.of(copyUnmappedByLabelDescription,
                createDescription(summaryPrefix, summarySuffix, configuration.getMappings()));
    }

    private ConfigurationElementDeltaChangeDescription createDescription(String summaryPrefix, String summarySuffix,
            List<ValueMapping<?, ?>> mappings) {
        String summary = MessageFormat.format("{0} Field Value Mappings {1}", summaryPrefix, summarySuffix).trim();
        // Each mapping becomes one SingleChangedValue; an empty mapping list still produces a
        // description, just with no values.
        List<ChangedValue> values = mappings.stream()
                .map(mapping -> new SingleChangedValue(formatValueMapping(mapping))).collect(Collectors.toList());
        return new ConfigurationElementDeltaChangeDescription(summary, values);
    }

    private String formatValueMapping(ValueMapping<?, ?> mapping) {
        // Both sides are formatted first and then joined with an arrow, for example a source shown
        // as Open and a target shown as Closed become Open -> Closed.
        return MessageFormat.format("{0} -> {1}", formatValue(mapping.getSource()), formatValue(mapping.getTarget()));
    }

    private String formatValue(@Nullable Object value) {
        // Artifact handles go through the overload that also takes the summary provider; every
        // other value, null included, uses the one-argument overload.
        if (value instanceof ArtifactHandle) {
            ArtifactHandle artifactHandle = (ArtifactHandle)value;
            return valueMappingValueFormatter.format(artifactHandle, artifactHandleWithSummaryProvider);
        }
        return valueMappingValueFormatter.format(value);
    }

    /**
     * The unchecked cast is confined here: any ValueMappingConfiguration is treated as holding
     * ValueMapping<?, ?> elements.
     */
    @SuppressWarnings("unchecked")
    private Optional<ValueMappingConfiguration<ValueMapping<?, ?>, ?, ?>> getConfiguration(
            ValueTransformation<?, ?> transformation) {
        // Works on the builder of a copy; a null configuration becomes empty through map, and a
        // configuration of another type is dropped by the filter.
        return Optional.of(transformation).map(ValueTransformation::copy).map(ValueTransformationBuilder::getConfiguration)
                .filter(ValueMappingConfiguration.class::isInstance).map(ValueMappingConfiguration.class::cast);
    }

}
