/*
 * Turns a single select value into a handle-based container link. The inherited
 * transformValueWithLabel step resolves the value to an artifact handle, and a resolved handle is
 * passed to the container lookup service. When no handle results, the label goes through the
 * string-to-container-link transformation instead. Instances come from the static builder, whose
 * anonymous subclass fixes the id, label, source type and target type and passes the same
 * collaborators into every transformation it creates. copy() rebuilds such a builder from this
 * instance's collaborators and configuration.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationFieldConstraints;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.links.ContainerLinkTypePredicate;
import com.selvovo.internal.hub.transform.links.ContainerLookupService;
import com.selvovo.internal.hub.transform.links.StringToContainerLinkValueTransformation;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Transforms a single value with label into a container link that navigates to an artifact
 */
public class ValueWithLabelToHandleBasedContainerLinkValueTransformation
        extends ValueWithLabelToArtifactHandleValueTransformation<ContainerLink> {

    private static final String ID = "value-with-label-to-artifact-link-backed-container-link";
    private static final String LABEL = "Single Select to Container look up";

    /**
     * Each call returns a fresh anonymous builder that captures the five collaborators.
     * Configuring it leads to createTransformation, which rejects a null configuration before
     * constructing the transformation.
     */
    public static ValueTransformationBuilder<ValueToArtifactHandleMappingConfiguration, ValueWithLabel, ContainerLink> builder(
            final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            final ValueMappingValueFormatter valueMappingValueFormatter,
            final ContainerLookupService containerLookupService,
            final StringToContainerLinkValueTransformation stringToContainerLinkValueTransformation,
            final ArtifactByLabelSearcher artifactByLabelSearcher) {
        return new ValueToArtifactHandleMappingConfigurationValueTransformationBuilder<ValueWithLabel, ContainerLink>(
                ID, LABEL, ValueType.create(ValueWithLabel.class), ValueType.create(ContainerLink.class),
                valueMappingValueFormatter) {

            @Override
            protected ValueTransformation<ValueWithLabel, ContainerLink> createTransformation(
                    ValueToArtifactHandleMappingConfiguration configuration) {
                return new ValueWithLabelToHandleBasedContainerLinkValueTransformation(Preconditions
                        .checkNotNull(configuration), artifactHandleWithSummaryProvider, valueMappingValueFormatter,
                        containerLookupService, stringToContainerLinkValueTransformation, artifactByLabelSearcher);
            }

            // An unconfigured builder is obtained by calling builder again with the same captured
            // collaborators, so a reset builder keeps them.
            @Override
            protected ValueTransformationBuilder<ValueToArtifactHandleMappingConfiguration, ValueWithLabel, ContainerLink> newUnconfiguredBuilder() {
                return builder(artifactHandleWithSummaryProvider, valueMappingValueFormatter, containerLookupService,
                        stringToContainerLinkValueTransformation, artifactByLabelSearcher);
            }
        };
    }

    private final ContainerLookupService containerLookupService;
    private final StringToContainerLinkValueTransformation stringToContainerLinkValueTransformation;

    public ValueWithLabelToHandleBasedContainerLinkValueTransformation(
            final ValueToArtifactHandleMappingConfiguration configuration,
            final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            final ValueMappingValueFormatter valueMappingValueFormatter,
            final ContainerLookupService containerLookupService,
            final StringToContainerLinkValueTransformation stringToContainerLinkValueTransformation,
            final ArtifactByLabelSearcher artifactByLabelSearcher) {
        // The superclass receives the id, label, ContainerLink target type, configuration,
        // provider, formatter and searcher; only the lookup service and the string transformation
        // are held in this class.
        super(ID, LABEL, ValueType.create(ContainerLink.class), configuration, artifactHandleWithSummaryProvider,
                valueMappingValueFormatter, artifactByLabelSearcher);

        this.containerLookupService = Preconditions.checkNotNull(containerLookupService);
        this.stringToContainerLinkValueTransformation = stringToContainerLinkValueTransformation;
    }

    @Override
    @Nullable
    public ContainerLink transform(ValueTransformationContext context, @Nullable ValueWithLabel svwl)
            throws ValidationException {
        if (svwl == null) {
            return null;
        }
        // Stays null in two cases: the mapping step throws while the configuration allows copying
        // unmapped values by label, or the step itself returns null. Both cases take the label
        // path below.
        ArtifactHandle artifactHandle = null;

        try {
            artifactHandle = transformValueWithLabel(context, svwl);
        } catch (ValidationException e) {
            // With copying by label turned off, a value that fails to map is an error for the
            // caller. With it on, the exception is dropped and the label is used.
            if (!configuration.isCopyUnmappedByLabel()) {
                throw e;
            }
        }

        // For example, an option labelled "Alpha" that maps to no artifact, with copying by label
        // on, yields whatever the string transformation makes of "Alpha".
        if (artifactHandle == null) {
            return stringToContainerLinkValueTransformation.transform(context, svwl.getLabel());
        } else {
            return getContainerLookupService().lookupByArtifactHandle(artifactHandle);
        }
    }

    /**
     * Builds a new builder from this instance's getters and fields and configures it with the
     * current configuration, so the result behaves like this transformation.
     */
    @Override
    public ValueTransformationBuilder<?, ValueWithLabel, ContainerLink> copy() {
        return builder(getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter(),
                containerLookupService, stringToContainerLinkValueTransformation, getArtifactByLabelSearcher()).configure(getConfiguration());
    }

    ContainerLookupService getContainerLookupService() {
        return containerLookupService;
    }

    StringToContainerLinkValueTransformation getStringToContainerLinkValueTransformation() {
        return stringToContainerLinkValueTransformation;
    }

    /**
     * The check is delegated to isSingleFieldSatisfyingPredicate. Its lambda ignores the source
     * field s and tests only whether the target field t is handle-based according to
     * ContainerLinkTypePredicate.
     */
    @Override
    protected boolean satisfiesAdditionalConstraints(List<Field<?>> sourceFields, List<Field<?>> targetFields) {
        return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate(sourceFields, targetFields,
                (s, t) -> ContainerLinkTypePredicate.isHandleBased().test(t));
    }

}
