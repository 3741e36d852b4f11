/*
 * Produces a list of handle-based container links from one single select value. The constructor
 * builds a ValueWithLabelToHandleBasedContainerLinkValueTransformation from the same configuration
 * and collaborators and hands it to the SingleToMultiValueTransformation superclass. transform
 * then routes each call through ListAppendValueTransformer, using the superclass transform as its
 * step. The static builder creates configured instances and a default configuration, and the
 * stored fields let copy() rebuild an equivalent builder.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ListAppendValueTransformer;
import com.selvovo.internal.hub.transform.SingleToMultiValueTransformation;
import com.selvovo.internal.hub.transform.links.ContainerLookupService;
import com.selvovo.internal.hub.transform.links.StringToContainerLinkValueTransformation;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Appends the ContainerLink for a given ValueWithLabel to a list of container links
 */
public class ValueWithLabelToMultiHandleBasedContainerLinkAppendValueTransformation
        extends SingleToMultiValueTransformation<ValueWithLabel, ContainerLink> {

    private static final String ID = "append-value-with-label-to-multi-handle-based-container-link";
    private static final String LABEL = "Single Select to Containers (Append)";

    /**
     * Takes the same five collaborators as the single-value container link builder. The anonymous
     * subclass fixes the id, label, a ValueWithLabel source type and a multi-value ContainerLink
     * target type.
     */
    public static ValueTransformationBuilder<ValueToArtifactHandleMappingConfiguration, ValueWithLabel, List<ContainerLink>> builder(
            final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            final ValueMappingValueFormatter valueMappingValueFormatter,
            final ContainerLookupService containerLookupService,
            final StringToContainerLinkValueTransformation stringToContainerLinkValueTransformation,
            final ArtifactByLabelSearcher artifactByLabelSearcher) {
        return new ValueToArtifactHandleMappingConfigurationValueTransformationBuilder<ValueWithLabel, List<ContainerLink>>(
                ID, LABEL, ValueType.create(ValueWithLabel.class),
                ValueType.createMultiValueType(ContainerLink.class), valueMappingValueFormatter) {

            // Rejects a null configuration. The configuration is then shared by this wrapper and
            // the inner transformation it builds.
            @Override
            protected ValueTransformation<ValueWithLabel, List<ContainerLink>> createTransformation(
                    ValueToArtifactHandleMappingConfiguration configuration) {
                return new ValueWithLabelToMultiHandleBasedContainerLinkAppendValueTransformation(Preconditions
                        .checkNotNull(configuration), artifactHandleWithSummaryProvider, valueMappingValueFormatter,
                        containerLookupService, stringToContainerLinkValueTransformation, artifactByLabelSearcher);
            }

            // Resetting calls builder again with the captured collaborators, so a reset builder
            // still targets the same services.
            @Override
            protected ValueTransformationBuilder<ValueToArtifactHandleMappingConfiguration, ValueWithLabel, List<ContainerLink>> newUnconfiguredBuilder() {
                return builder(artifactHandleWithSummaryProvider, valueMappingValueFormatter, containerLookupService,
                        stringToContainerLinkValueTransformation, artifactByLabelSearcher);
            }

            // Unlike the single-value container link builder, this one overrides the default: an
            // empty list, false and an empty Optional are passed to the configuration constructor.
            @Override
            protected ValueToArtifactHandleMappingConfiguration defaultConfiguration() {
                return new ValueToArtifactHandleMappingConfiguration(ImmutableList.of(), false, Optional.empty());
            }
        };
    }

    /**
     * Copies of the constructor arguments, kept so copy() can rebuild the builder; the superclass
     * receives only the inner transformation.
     */
    private final ValueToArtifactHandleMappingConfiguration configuration;
    private final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider;
    private final ValueMappingValueFormatter valueMappingValueFormatter;
    private final ContainerLookupService containerLookupService;
    private final StringToContainerLinkValueTransformation stringToContainerLinkValueTransformation;
    private final ArtifactByLabelSearcher artifactByLabelSearcher;

    protected ValueWithLabelToMultiHandleBasedContainerLinkAppendValueTransformation(
            ValueToArtifactHandleMappingConfiguration configuration,
            ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            ValueMappingValueFormatter valueMappingValueFormatter, ContainerLookupService containerLookupService,
            StringToContainerLinkValueTransformation stringToContainerLinkValueTransformation,
            ArtifactByLabelSearcher artifactByLabelSearcher) {
        // The inner transformation resolves one value to a container link, using the mapping first
        // and the label second. The superclass takes it as the per-value step.
        super(
                ID,
                LABEL,
                new ValueWithLabelToHandleBasedContainerLinkValueTransformation(configuration,
                        artifactHandleWithSummaryProvider, valueMappingValueFormatter, containerLookupService,
                        stringToContainerLinkValueTransformation, artifactByLabelSearcher));
        this.configuration = configuration;
        this.artifactHandleWithSummaryProvider = artifactHandleWithSummaryProvider;
        this.valueMappingValueFormatter = valueMappingValueFormatter;
        this.containerLookupService = containerLookupService;
        this.stringToContainerLinkValueTransformation = stringToContainerLinkValueTransformation;
        this.artifactByLabelSearcher = artifactByLabelSearcher;
    }

    /**
     * Rebuilds a builder from the stored collaborators and applies the stored configuration to it.
     */
    @Override
    public ValueTransformationBuilder<?, ValueWithLabel, List<ContainerLink>> copy() {
        return builder(artifactHandleWithSummaryProvider, valueMappingValueFormatter, containerLookupService,
                stringToContainerLinkValueTransformation, artifactByLabelSearcher).configure(configuration);
    }

    /**
     * Creates a new ListAppendValueTransformer on each call and passes it the context, the value
     * and super::transform. The superclass's single-to-multi transform therefore supplies the
     * links that are appended.
     */
    @Override
    @Nullable
    public List<ContainerLink> transform(ValueTransformationContext context, @Nullable ValueWithLabel value)
            throws ValidationException {
        return new ListAppendValueTransformer<>().transform(context, value, super::transform);
    }

    /**
     * Public accessor for the configuration given at construction.
     */
    public ValueToArtifactHandleMappingConfiguration getConfiguration() {
        return configuration;
    }
}
