/*
 * Builds change descriptions for value-with-label mapping configurations. It adds one entry for
 * the "default for unmapped values" setting to the descriptions produced by the base computer. The
 * three-argument variant compares a transformation with its original and reports Added, Removed or
 * Updated. The two-argument variant describes a new transformation and adds an entry only when a
 * default is set. Both variants read the default from a copied builder's configuration, and any
 * configuration of another type counts as having no default.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueWithLabelMappingConfiguration;
import com.selvovo.internal.hub.transform.ValueMappingConfigurationChangeDescriptionComputer;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ValueWithLabelMappingConfigurationChangeDescriptionComputer extends
        ValueMappingConfigurationChangeDescriptionComputer {

    @Inject
    protected ValueWithLabelMappingConfigurationChangeDescriptionComputer(
            ValueMappingValueFormatter valueMappingValueFormatter,
            ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider) {
        super(valueMappingValueFormatter, artifactHandleWithSummaryProvider);
    }

    @Override
    public List<ConfigurationElementDeltaChangeDescription> computeTransformConfigurationChangeDescription(
            String summaryPrefix, ValueTransformation<?, ?> transformation,
            ValueTransformation<?, ?> originalTransformation) {
        ImmutableList.Builder<ConfigurationElementDeltaChangeDescription> descriptions = ImmutableList.builder();
        descriptions.addAll(super.computeTransformConfigurationChangeDescription(summaryPrefix, transformation,
                originalTransformation));

        // Absent defaults and other configuration types both become null, so a single null-safe
        // equality check covers every case.
        String defaultValue = getDefaultValue(transformation).orElse(null);
        String originalDefaultValue = getDefaultValue(originalTransformation).orElse(null);
        // Example: an original default of "Low" and a new one of "High" are unequal, so the suffix
        // is "Updated". An entry with both values is added.
        if (!Objects.equal(defaultValue, originalDefaultValue)) {
            String summarySuffix = computeSummarySuffix(originalDefaultValue, defaultValue);
            descriptions.add(createDescription(summaryPrefix, summarySuffix, originalDefaultValue, defaultValue));
        }
        return descriptions.build();
    }

    @Override
    public List<ConfigurationElementDeltaChangeDescription> computeTransformConfigurationChangeDescription(
            String summaryPrefix, ValueTransformation<?, ?> transformation) {
        ImmutableList.Builder<ConfigurationElementDeltaChangeDescription> descriptions = ImmutableList.builder();
        descriptions.addAll(super.computeTransformConfigurationChangeDescription(summaryPrefix, transformation));

        // The suffix is left empty here. The summary is then trimmed to end at "Unmapped Values",
        // and the description holds only the new value.
        getDefaultValue(transformation).ifPresent(
                v -> descriptions.add(createDescription(summaryPrefix, "", null, v)));
        return descriptions.build();
    }

    @Override
    public boolean isApplicable(ValueTransformation<?, ?> transformation) {
        // The configuration type comes from a copy of the transformation, because the builder
        // returned by copy() is what exposes it.
        Class<?> configurationType = transformation.copy().getConfigurationType();
        return ValueWithLabelMappingConfiguration.class.isAssignableFrom(configurationType);
    }

    /**
     * Both null never reaches this method, because the caller only calls it when the values
     * differ. Two non-null values give "Updated".
     */
    private String computeSummarySuffix(@Nullable String original, @Nullable String value) {
        if (original == null && value != null) {
            return "Added";
        } else if (original != null && value == null) {
            return "Removed";
        }
        return "Updated";
    }

    private ConfigurationElementDeltaChangeDescription createDescription(String summaryPrefix, String summarySuffix,
            @Nullable String originalValue, @Nullable String newValue) {
        // The trim removes the trailing space left by an empty suffix. For example, prefix
        // "Status" with suffix "" becomes "Status Field Value Mapping Default For Unmapped
        // Values".
        String summary = MessageFormat.format("{0} Field Value Mapping Default For Unmapped Values {1}", summaryPrefix,
                summarySuffix).trim();
        // An old-to-new pair is recorded only when both values exist. Otherwise the one non-null
        // value is recorded. firstNonNull would throw if both were null, which neither caller
        // allows.
        Object o = originalValue != null && newValue != null
                ? new ConfigurationElementDeltaChangeDescription.UpdatedChangedValue(originalValue, newValue)
                : new ConfigurationElementDeltaChangeDescription.SingleChangedValue(
                        MoreObjects.firstNonNull(originalValue, newValue));
        return new ConfigurationElementDeltaChangeDescription(summary, ImmutableList.of((ConfigurationElementDeltaChangeDescription.ChangedValue) o));
    }

    private Optional<String> getDefaultValue(ValueTransformation<?, ?> transformation) {
        // A null default from the configuration turns into an empty Optional through map.
        return Optional
                .of(transformation)
                .map(ValueTransformation::copy)
                .map(ValueTransformationBuilder::getConfiguration)
                .filter(ValueWithLabelMappingConfiguration.class::isInstance)
                .map(ValueWithLabelMappingConfiguration.class::cast)
                .map(ValueWithLabelMappingConfiguration::getDefaultForUnmappedValues);
    }
}
