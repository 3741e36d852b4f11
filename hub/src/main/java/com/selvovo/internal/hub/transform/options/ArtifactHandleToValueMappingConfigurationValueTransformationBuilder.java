/*
 * Base for builders of transformations whose mapping configuration takes artifact handles to
 * values. It fixes the configuration class, supplies an empty default configuration, and labels
 * handles through the summary provider and formatter. The superclass drives the building.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.ArtifactHandleToValueMappingConfiguration;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;

abstract class ArtifactHandleToValueMappingConfigurationValueTransformationBuilder<S, T> extends
        ValueMappingConfigurationValueTransformationBuilder<ArtifactHandle, ArtifactHandleToValueMappingConfiguration.ArtifactHandleToValueMapping, ArtifactHandleToValueMappingConfiguration, S, T> {
    /**
     * Turns a handle into its summary text for getLabel.
     */
    private final ArtifactHandleWithSummaryProvider handleWithSummaryProvider;

    protected ArtifactHandleToValueMappingConfigurationValueTransformationBuilder(String id, String label,
            ValueType<S> sourceType, ValueType<T> targetType,
            ArtifactHandleWithSummaryProvider handleWithSummaryProvider,
            ValueMappingValueFormatter valueMappingValueFormatter) {
        super(ArtifactHandleToValueMappingConfiguration.class, id, label, sourceType, targetType,
                valueMappingValueFormatter);
        // A missing provider fails at construction with NullPointerException rather than later
        // during label formatting.
        this.handleWithSummaryProvider = Preconditions.checkNotNull(handleWithSummaryProvider);
    }

    /**
     * The default has no mappings and false for the boolean flag, so unless configured otherwise
     * no handle is mapped.
     */
    @Override
    protected ArtifactHandleToValueMappingConfiguration defaultConfiguration() {
        return new ArtifactHandleToValueMappingConfiguration(
                ImmutableList.<ArtifactHandleToValueMappingConfiguration.ArtifactHandleToValueMapping> of(), false);
    }

    /**
     * Accepts null handles and delegates them to the formatter along with the summary provider.
     */
    @Override
    protected String getLabel(@Nullable ArtifactHandle value) {
        return getValueMappingValueFormatter().format(value, handleWithSummaryProvider);
    }

}
