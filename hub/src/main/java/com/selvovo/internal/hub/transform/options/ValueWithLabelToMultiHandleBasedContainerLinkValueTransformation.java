/*
 * Builds a transformation from a single ValueWithLabel to a list of ContainerLink values. It
 * passes a single-valued ValueWithLabelToHandleBasedContainerLinkValueTransformation to the
 * SingleToMultiValueTransformation base. The static builder returns an anonymous configuration
 * builder that captures the five collaborators. Once configured, that builder calls the protected
 * constructor, which hands the configuration and all five collaborators to the wrapped
 * single-value transformation. The instance also keeps the configuration and collaborators itself,
 * so copy can produce a fresh builder configured the same way, and the unconfigured-builder hook
 * rebuilds from the same captured collaborators.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.SingleToMultiValueTransformation;
import com.selvovo.internal.hub.transform.links.ContainerLookupService;
import com.selvovo.internal.hub.transform.links.StringToContainerLinkValueTransformation;

import java.util.List;
import java.util.Optional;

public class ValueWithLabelToMultiHandleBasedContainerLinkValueTransformation
        extends SingleToMultiValueTransformation<ValueWithLabel, ContainerLink> {
    /**
     * ID and LABEL go both to the builder and to the base constructor, so a builder and the
     * transformation it creates report the same identity.
     */
    private static final String ID = "value-with-label-to-multi-handle-based-container-link";
    private static final String LABEL = "Single Select to Containers";

    /**
     * Held only to be handed back through copy and getConfiguration; the mapping itself is done by
     * the wrapped single-value transformation, which gets its own reference in the constructor.
     */
    private final ValueToArtifactHandleMappingConfiguration configuration;
    private final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider;
    private final ValueMappingValueFormatter valueMappingValueFormatter;
    private final ContainerLookupService containerLookupService;
    private final StringToContainerLinkValueTransformation stringToContainerLinkValueTransformation;
    private final ArtifactByLabelSearcher artifactByLabelSearcher;

    /**
     * Each call returns a new anonymous builder whose overrides capture these collaborators, so
     * every transformation and unconfigured builder made from it shares the same instances.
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

            @Override
            protected ValueTransformation<ValueWithLabel, List<ContainerLink>> createTransformation(
                                                                               ValueToArtifactHandleMappingConfiguration configuration) {
                // The configuration is null-checked here rather than in the constructor, so a null
                // configuration fails with a NullPointerException at creation through the builder,
                // before the wrapped transformation is built.
                return new ValueWithLabelToMultiHandleBasedContainerLinkValueTransformation(
                        Preconditions.checkNotNull(configuration), artifactHandleWithSummaryProvider,
                        valueMappingValueFormatter, containerLookupService,
                        stringToContainerLinkValueTransformation, artifactByLabelSearcher);
            }

            @Override
            protected ValueTransformationBuilder<ValueToArtifactHandleMappingConfiguration, ValueWithLabel, List<ContainerLink>> newUnconfiguredBuilder() {
                // Calling builder again yields a fresh, unconfigured builder with the same
                // collaborators, so callers can reconfigure without supplying the dependencies
                // again.
                return ValueWithLabelToMultiHandleBasedContainerLinkValueTransformation.builder(
                        artifactHandleWithSummaryProvider, valueMappingValueFormatter, containerLookupService,
                        stringToContainerLinkValueTransformation, artifactByLabelSearcher);
            }

            @Override
            protected ValueToArtifactHandleMappingConfiguration defaultConfiguration() {
                // Fallback configuration: no explicit value mappings, the boolean flag off and no
                // optional value.
                return new ValueToArtifactHandleMappingConfiguration(ImmutableList.of(), false, Optional.empty());
            }
        };
    }

    protected ValueWithLabelToMultiHandleBasedContainerLinkValueTransformation(
                                                                               ValueToArtifactHandleMappingConfiguration configuration,
                                                                               ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
                                                                               ValueMappingValueFormatter valueMappingValueFormatter,
                                                                               ContainerLookupService containerLookupService,
                                                                               StringToContainerLinkValueTransformation stringToContainerLinkValueTransformation,
                                                                               ArtifactByLabelSearcher artifactByLabelSearcher) {
        // The wrapped transformation must be built inside super, before any field can be assigned;
        // it takes the same configuration and collaborators, so the fields below mirror its
        // inputs.
        super(ID, LABEL, new ValueWithLabelToHandleBasedContainerLinkValueTransformation(configuration,
                artifactHandleWithSummaryProvider, valueMappingValueFormatter, containerLookupService,
                stringToContainerLinkValueTransformation, artifactByLabelSearcher));
        this.configuration = configuration;
        this.artifactHandleWithSummaryProvider = artifactHandleWithSummaryProvider;
        this.valueMappingValueFormatter = valueMappingValueFormatter;
        this.containerLookupService = containerLookupService;
        this.stringToContainerLinkValueTransformation = stringToContainerLinkValueTransformation;
        this.artifactByLabelSearcher = artifactByLabelSearcher;
    }

    @Override
    public ValueTransformationBuilder<?, ValueWithLabel, List<ContainerLink>> copy() {
        // Configuring a new builder with the stored configuration gives one that creates an
        // equivalent transformation; this works only because every collaborator was kept in a
        // field.
        return builder(artifactHandleWithSummaryProvider, valueMappingValueFormatter, containerLookupService,
                stringToContainerLinkValueTransformation, artifactByLabelSearcher).configure(configuration);
    }

    /**
     * Package-private accessor that exposes the configuration to other classes in this package.
     */
    ValueToArtifactHandleMappingConfiguration getConfiguration() {
        return configuration;
    }
}
