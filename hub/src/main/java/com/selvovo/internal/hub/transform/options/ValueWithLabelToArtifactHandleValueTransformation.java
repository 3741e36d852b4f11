/*
 * Base for transformations that turn a single-select value into an artifact handle. The handle
 * comes from the configured label-to-handle mappings. An explicit mapping for the value's label
 * wins. If none exists and the configuration enables copying unmapped values by label, an artifact
 * is searched for by that label within the configured search scope. When neither yields a mapping,
 * a ValidationException is raised, with targets described through the handle formatter. Subclasses
 * wrap the resulting handle in their own target type.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.ValueMapping;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;

abstract class ValueWithLabelToArtifactHandleValueTransformation<T> extends ValueTransformation<ValueWithLabel, T> {

    /**
     * Protected so subclasses can read the mapping configuration directly. The package-private
     * getter below also exposes it.
     */
    protected final ValueToArtifactHandleMappingConfiguration configuration;
    private final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider;
    private final ValueMappingValueFormatter valueMappingValueFormatter;
    private final ArtifactByLabelSearcher artifactByLabelSearcher;

    protected ValueWithLabelToArtifactHandleValueTransformation(String id, String label, ValueType<T> targetType,
            ValueToArtifactHandleMappingConfiguration configuration,
            ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            ValueMappingValueFormatter valueMappingValueFormatter, ArtifactByLabelSearcher artifactByLabelSearcher) {
        super(id, label, ValueType.create(ValueWithLabel.class), targetType);
        this.configuration = Preconditions.checkNotNull(configuration);
        this.artifactHandleWithSummaryProvider = Preconditions.checkNotNull(artifactHandleWithSummaryProvider);
        this.valueMappingValueFormatter = Preconditions.checkNotNull(valueMappingValueFormatter);
        this.artifactByLabelSearcher = Preconditions.checkNotNull(artifactByLabelSearcher);
    }

    @Nullable
    protected ArtifactHandle transformValueWithLabel(ValueTransformationContext context, @Nullable ValueWithLabel value) {
        if (value == null) {
            return null;
        }
        ValueMapping<String, ArtifactHandle> mapping = getMapping(context, value);

        if (mapping == null) {
            throw createUnmappedOptionException(value);
        }
        return mapping.getTarget();
    }

    @Nullable
    private ValueMapping<String, ArtifactHandle> getMapping(ValueTransformationContext context, ValueWithLabel value) {
        // The mapping is looked up by the option's label, not its value.
        ValueMapping<String, ArtifactHandle> mapping = configuration.getMapping(value.getLabel());
        // The label search is only a fallback. It runs when no explicit mapping exists and the
        // configuration enables copying unmapped values by label.
        if (mapping == null && configuration.isCopyUnmappedByLabel()) {
            return getMappingByLabel(context, value);
        }
        return mapping;
    }

    @Nullable
    protected ValueMapping<String, ArtifactHandle> getMappingByLabel(ValueTransformationContext context,
            ValueWithLabel value) {
        // The search result is wrapped in a mapping keyed by the label, so callers treat it like a
        // configured mapping. Its target is whatever the searcher returns.
        return new ValueToArtifactHandleMappingConfiguration.ValueToArtifactHandleMapping(value.getLabel(), artifactByLabelSearcher.getArtifactByLabel(context, value.getLabel(), configuration.getSearchScope()));
    }

    private ValidationException createUnmappedOptionException(@Nullable ValueWithLabel value) {
        // The anonymous factory overrides targetLabel so that mapped handles are rendered through
        // the provider. Deleted targets then read "Deleted" and null ones read "Empty". The source
        // value is labelled with the plain formatter.
        return new UnmappedOptionExceptionFactory<ValueToArtifactHandleMappingConfiguration.ValueToArtifactHandleMapping, String, ArtifactHandle>(
                valueMappingValueFormatter) {
            @Override
            protected String targetLabel(@Nullable ArtifactHandle value) {
                return ValueWithLabelToArtifactHandleValueTransformation.this.valueMappingValueFormatter.format(value,
                        ValueWithLabelToArtifactHandleValueTransformation.this.artifactHandleWithSummaryProvider);
            };
        }.createException(valueMappingValueFormatter.format(value), configuration);
    }

    /**
     * These package-private getters let copy() in subclasses rebuild a builder with the same
     * collaborators and configuration.
     */
    ValueToArtifactHandleMappingConfiguration getConfiguration() {
        return configuration;
    }

    ArtifactHandleWithSummaryProvider getArtifactHandleWithSummaryProvider() {
        return artifactHandleWithSummaryProvider;
    }

    ValueMappingValueFormatter getValueMappingValueFormatter() {
        return valueMappingValueFormatter;
    }

    ArtifactByLabelSearcher getArtifactByLabelSearcher() {
        return artifactByLabelSearcher;
    }
}
