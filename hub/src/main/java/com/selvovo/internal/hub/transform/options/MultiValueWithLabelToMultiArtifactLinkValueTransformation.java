/*
 * Converts a multi-select list of ValueWithLabel into a list of ArtifactLink by running a wrapped
 * ValueWithLabelToArtifactLinkValueTransformation on every element. Links that come back null are
 * dropped, and order is kept, so the output can be shorter than the input. The static builder
 * binds three collaborators, supplies a default configuration, and creates the transformation from
 * a configuration. copy reads the wrapped transformation's collaborators and configuration back
 * into a new builder.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class MultiValueWithLabelToMultiArtifactLinkValueTransformation extends
        ValueTransformation<List<ValueWithLabel>, List<ArtifactLink>> {

    private static final String ID = "multi-value-with-label-to-multi-artifact-link";
    private static final String LABEL = "Multi Select to Relationships";

    /**
     * The single-value transformation applied to each list element; it also stores the
     * configuration and collaborators that copy and getConfiguration return.
     */
    private final ValueWithLabelToArtifactLinkValueTransformation transform;

    public static ValueTransformationBuilder<ValueToArtifactHandleMappingConfiguration, List<ValueWithLabel>, List<ArtifactLink>> builder(
            final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            final ValueMappingValueFormatter valueMappingValueFormatter,
            final ArtifactByLabelSearcher artifactByLabelSearcher) {
        // Anonymous builder subclass; source and target are both multi-value types, matching those
        // the constructor passes to super.
        return new ValueToArtifactHandleMappingConfigurationValueTransformationBuilder<List<ValueWithLabel>, List<ArtifactLink>>(
                ID, LABEL, ValueType.createMultiValueType(ValueWithLabel.class),
                ValueType.createMultiValueType(ArtifactLink.class), valueMappingValueFormatter) {

            @Override
            protected ValueTransformation<List<ValueWithLabel>, List<ArtifactLink>> createTransformation(
                    ValueToArtifactHandleMappingConfiguration configuration) {
                // checkNotNull turns a null configuration into an immediate NullPointerException
                // before any transformation is built.
                return new MultiValueWithLabelToMultiArtifactLinkValueTransformation(Preconditions.checkNotNull(configuration),
                        artifactHandleWithSummaryProvider, valueMappingValueFormatter, artifactByLabelSearcher);
            }

            @Override
            protected ValueTransformationBuilder<ValueToArtifactHandleMappingConfiguration, List<ValueWithLabel>, List<ArtifactLink>> newUnconfiguredBuilder() {
                // A new builder with the same collaborators and no configuration.
                return builder(artifactHandleWithSummaryProvider, valueMappingValueFormatter, artifactByLabelSearcher);
            }

            @Override
            protected ValueToArtifactHandleMappingConfiguration defaultConfiguration() {
                // Unlike the single-link variant, this builder overrides defaultConfiguration,
                // here built from an empty list, false and an empty Optional.
                return new ValueToArtifactHandleMappingConfiguration(ImmutableList.of(), false, Optional.empty());
            }
        };
    }

    protected MultiValueWithLabelToMultiArtifactLinkValueTransformation(
            ValueToArtifactHandleMappingConfiguration configuration,
            final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            ValueMappingValueFormatter valueMappingValueFormatter, ArtifactByLabelSearcher artifactByLabelSearcher) {
        super(ID, LABEL, ValueType.createMultiValueType(ValueWithLabel.class),
                ValueType.createMultiValueType(ArtifactLink.class));
        transform = new ValueWithLabelToArtifactLinkValueTransformation(configuration, artifactHandleWithSummaryProvider,
                valueMappingValueFormatter, artifactByLabelSearcher);
    }

    @Override
    @Nullable
    public List<ArtifactLink> transform(ValueTransformationContext context, @Nullable List<ValueWithLabel> value)
            throws ValidationException {
        // A null input list gives an empty immutable list, not null, so callers get a list despite
        // the @Nullable return annotation.
        if (value == null) {
            return ImmutableList.of();
        }
        // Elements map one by one through the wrapped transformation, null results are filtered
        // out, and the rest are copied into an ImmutableList; for example three inputs whose
        // second maps to null give a two-link list holding the first and third results in that
        // order.
        return value.stream()
                .map(v -> transform.transform(context, v))
                .filter(v -> v != null)
                .collect(Collectors.collectingAndThen(
                        Collectors.toList(),
                        ImmutableList::copyOf));
    }

    @Override
    public ValueTransformationBuilder<?, List<ValueWithLabel>, List<ArtifactLink>> copy() {
        // The builder gets the wrapped transformation's collaborators and is configured with its
        // configuration, so the copy behaves the same.
        return builder(transform.getArtifactHandleWithSummaryProvider(), transform.getValueMappingValueFormatter(),
                transform.getArtifactByLabelSearcher()).configure(transform.getConfiguration());
    }

    /**
     * Package-private access to the configuration held by the wrapped transformation.
     */
    ValueToArtifactHandleMappingConfiguration getConfiguration() {
        return transform.getConfiguration();
    }

}
