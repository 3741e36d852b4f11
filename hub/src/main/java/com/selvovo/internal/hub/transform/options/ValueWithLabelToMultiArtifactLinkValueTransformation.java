/*
 * Produces a list of artifact links from one single select value. It hands a
 * ValueWithLabelToArtifactLinkValueTransformation, built from the same configuration and
 * collaborators, to the SingleToMultiValueTransformation superclass as its single-value step. The
 * static builder creates configured instances and supplies a default configuration. The fields
 * kept here let copy() rebuild an equivalent builder.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.SingleToMultiValueTransformation;

import java.util.List;
import java.util.Optional;

/**
* Associates a single ArtifactLink with a given SingleValueWithLabel
*/
public class ValueWithLabelToMultiArtifactLinkValueTransformation extends
        SingleToMultiValueTransformation<ValueWithLabel, ArtifactLink> {

    private static final String ID = "value-with-label-to-multi-artifact-link";
    private static final String LABEL = "Single Select to Relationships";

    /**
     * The anonymous builder declares a ValueWithLabel source and a multi-value ArtifactLink
     * target. Its createTransformation rejects a null configuration before constructing the
     * transformation.
     */
    public static ValueTransformationBuilder<ValueToArtifactHandleMappingConfiguration, ValueWithLabel, List<ArtifactLink>> builder(
            final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            final ValueMappingValueFormatter valueMappingValueFormatter,
            final ArtifactByLabelSearcher artifactByLabelSearcher) {
        return new ValueToArtifactHandleMappingConfigurationValueTransformationBuilder<ValueWithLabel, List<ArtifactLink>>(
                ID, LABEL, ValueType.create(ValueWithLabel.class),
                ValueType.createMultiValueType(ArtifactLink.class), valueMappingValueFormatter) {

            @Override
            protected ValueTransformation<ValueWithLabel, List<ArtifactLink>> createTransformation(
                    ValueToArtifactHandleMappingConfiguration configuration) {
                return new ValueWithLabelToMultiArtifactLinkValueTransformation(Preconditions
                        .checkNotNull(configuration), artifactHandleWithSummaryProvider, valueMappingValueFormatter, artifactByLabelSearcher);
            }

            // Resetting calls builder again with the captured collaborators, so a reset builder
            // still uses the same provider, formatter and searcher.
            @Override
            protected ValueTransformationBuilder<ValueToArtifactHandleMappingConfiguration, ValueWithLabel, List<ArtifactLink>> newUnconfiguredBuilder() {
                return builder(artifactHandleWithSummaryProvider, valueMappingValueFormatter, artifactByLabelSearcher);
            }

            // Used when no configuration is given: an empty list, false and an empty Optional are
            // passed to the configuration constructor.
            @Override
            protected ValueToArtifactHandleMappingConfiguration defaultConfiguration() {
                return new ValueToArtifactHandleMappingConfiguration(ImmutableList.of(), false, Optional.empty());
            }
        };
    }

    /**
     * Kept so copy() can rebuild the builder; the superclass is given only the inner
     * transformation, not these values.
     */
    private final ValueToArtifactHandleMappingConfiguration configuration;
    private final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider;
    private final ValueMappingValueFormatter valueMappingValueFormatter;
    private final ArtifactByLabelSearcher artifactByLabelSearcher;

    protected ValueWithLabelToMultiArtifactLinkValueTransformation(
            ValueToArtifactHandleMappingConfiguration configuration,
            ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            ValueMappingValueFormatter valueMappingValueFormatter, ArtifactByLabelSearcher artifactByLabelSearcher) {
        // Java requires the super call first, so the inner transformation is built from the
        // arguments before the checks below run.
        super(ID, LABEL, new ValueWithLabelToArtifactLinkValueTransformation(configuration,
                artifactHandleWithSummaryProvider, valueMappingValueFormatter, artifactByLabelSearcher));
        // The configuration and each collaborator must be non-null; a null one makes
        // Preconditions.checkNotNull throw NullPointerException.
        this.configuration = Preconditions.checkNotNull(configuration);
        this.artifactHandleWithSummaryProvider = Preconditions.checkNotNull(artifactHandleWithSummaryProvider);
        this.valueMappingValueFormatter = Preconditions.checkNotNull(valueMappingValueFormatter);
        this.artifactByLabelSearcher = Preconditions.checkNotNull(artifactByLabelSearcher);
    }

    /**
     * Rebuilds a builder from the stored collaborators and configures it with the same
     * configuration, giving an equivalent transformation.
     */
    @Override
    public ValueTransformationBuilder<?, ValueWithLabel, List<ArtifactLink>> copy() {
        return builder(artifactHandleWithSummaryProvider, valueMappingValueFormatter, artifactByLabelSearcher).configure(configuration);
    }

    /**
     * Package-private accessor for the configuration held by this wrapper.
     */
    ValueToArtifactHandleMappingConfiguration getConfiguration() {
        return configuration;
    }

}
