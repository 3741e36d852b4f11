/*
 * Base for transformations that map an artifact handle taken from a source value to an option with
 * a label. transformArtifactHandle extracts the handle, finds its configured mapping or
 * synthesizes one from the source's summary when copying by label is on, then looks up the option
 * whose label equals the mapping's target. A handle with no mapping becomes a ValidationException.
 * Subclasses supply the handle getter and getSummary.
 */
package com.selvovo.internal.hub.transform.options;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.ArtifactHandleToValueMappingConfiguration;
import com.selvovo.hub.transform.ValueMapping;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

abstract class ArtifactHandleToValueWithLabelValueTransformation<S> extends ValueTransformation<S, ValueWithLabel> {
    /**
     * Holds the handle-to-label mappings and the copy-unmapped-by-label switch that getMapping
     * reads.
     */
    private final ArtifactHandleToValueMappingConfiguration configuration;
    private final ArtifactHandleWithSummaryProvider handleWithSummaryProvider;
    private final ValueMappingValueFormatter valueMappingValueFormatter;

    protected ArtifactHandleToValueWithLabelValueTransformation(String id, String label, ValueType<S> sourceType,
            ValueType<ValueWithLabel> targetType, @NonNull ArtifactHandleToValueMappingConfiguration configuration,
            @NonNull ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            @NonNull ValueMappingValueFormatter valueFormatter) {
        super(id, label, sourceType, targetType);
        this.configuration = configuration;
        this.handleWithSummaryProvider = artifactHandleWithSummaryProvider;
        this.valueMappingValueFormatter = valueFormatter;
    }

    /**
     * Runs in the fixed order extract, map, look up. An unmapped handle throws before any lookup,
     * and a null mapped label yields null instead of an option.
     */
    protected @Nullable ValueWithLabel transformArtifactHandle(ValueTransformationContext context, @NonNull S value,
            Function<S, ArtifactHandle> handleGetter) {
        ArtifactHandle handle = handleGetter.apply(value);
        ValueMapping<ArtifactHandle, String> mapping = getMapping(value, handle);
        if (mapping == null) {
            throw createUnmappedOptionException(handle);
        }
        return lookupByLabel(mapping, context);
    }

    /**
     * An explicit mapping always wins. Only when none exists and copy-by-label is on is a mapping
     * built from the handle to the source's summary; otherwise null is returned and the caller
     * throws.
     */
    private @Nullable ValueMapping<ArtifactHandle, String> getMapping(S value, ArtifactHandle source) {
        ValueMapping<ArtifactHandle, String> mapping = configuration.getMapping(source);
        if (mapping == null && configuration.isCopyUnmappedByLabel()) {
            // return a mapping that is immediately interpreted by looking up the label
            return new ArtifactHandleToValueMappingConfiguration.ArtifactHandleToValueMapping(source,
                    getSummary(value));
        }
        return mapping;
    }

    /**
     * May return null. A synthesized mapping with a null summary then makes lookupByLabel return
     * null.
     */
    protected abstract @Nullable String getSummary(S value);

    /**
     * A fresh OptionLookupService is created per call with the shared formatter. The label is
     * resolved with lookupOptionByLabelChecked, and the result is null when the mapping has no
     * target.
     */
    private ValueWithLabel lookupByLabel(ValueMapping<ArtifactHandle, String> mapping,
            ValueTransformationContext context) {
        Optional<String> mappedLabel = Optional.ofNullable(mapping.getTarget());
        return mappedLabel
                .map(label -> new OptionLookupService(valueMappingValueFormatter).lookupOptionByLabelChecked(context,
                        label)).orElse(null);
    }

    /**
     * The anonymous factory formats handles with this instance's formatter and summary provider.
     * It receives the unmapped handle's formatted label and the whole configuration to build the
     * message.
     */
    private ValidationException createUnmappedOptionException(@Nullable ArtifactHandle sourceValue) {
        return new UnmappedOptionExceptionFactory<ArtifactHandleToValueMappingConfiguration.ArtifactHandleToValueMapping, ArtifactHandle, String>(
                valueMappingValueFormatter) {
            @Override
            protected String sourceLabel(@Nullable ArtifactHandle value) {
                return ArtifactHandleToValueWithLabelValueTransformation.this.valueMappingValueFormatter.format(value,
                        ArtifactHandleToValueWithLabelValueTransformation.this.handleWithSummaryProvider);
            }
        }.createException(valueMappingValueFormatter.format(sourceValue, handleWithSummaryProvider), configuration);
    }

    /**
     * The accessors below are package-private, giving same-package subclasses and builders read
     * access to the injected collaborators.
     */
    ArtifactHandleToValueMappingConfiguration getConfiguration() {
        return configuration;
    }

    ArtifactHandleWithSummaryProvider getHandleWithSummaryProvider() {
        return handleWithSummaryProvider;
    }

    ValueMappingValueFormatter getValueMappingValueFormatter() {
        return valueMappingValueFormatter;
    }
}
