/*
 * Converts a multi-select list of ValueWithLabel into a list of handle-based ContainerLink through
 * a shared ListAppendValueTransformer. That transformer is given transformValues, which runs a
 * wrapped ValueWithLabelToHandleBasedContainerLinkValueTransformation on each element and drops
 * null results. The static builder binds five collaborators, provides a default configuration and
 * builds the transformation once configured. copy takes all collaborators and the configuration
 * from the delegate. satisfiesAdditionalConstraints limits use to targets whose field passes the
 * handle-based container link predicate.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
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
import com.selvovo.internal.hub.transform.ListAppendValueTransformer;
import com.selvovo.internal.hub.transform.links.ContainerLinkTypePredicate;
import com.selvovo.internal.hub.transform.links.ContainerLookupService;
import com.selvovo.internal.hub.transform.links.StringToContainerLinkValueTransformation;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts each {@link ValueWithLabel} to a handle-based {@link ContainerLink}
 * via {@link ValueWithLabelToHandleBasedContainerLinkValueTransformation} and
 * appends the resulting links.
 */
public class MultiValueWithLabelToMultiHandleBasedContainerLinkAppendValueTransformation
        extends ValueTransformation<List<ValueWithLabel>, List<ContainerLink>> {

    private static final String ID = "append-multi-value-with-label-to-multi-handle-based-container-link";
    private static final String LABEL = "Multi Select to Containers (Append)";

    /**
     * Converts one ValueWithLabel to a ContainerLink and holds the configuration and
     * collaborators, including the string-to-container-link transformation, that copy reads back.
     */
    private final ValueWithLabelToHandleBasedContainerLinkValueTransformation delegate;

    public static ValueTransformationBuilder<ValueToArtifactHandleMappingConfiguration, List<ValueWithLabel>, List<ContainerLink>> builder(
            final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            final ValueMappingValueFormatter valueMappingValueFormatter,
            final ContainerLookupService containerLookupService,
            final StringToContainerLinkValueTransformation stringToContainerLinkValueTransformation,
            final ArtifactByLabelSearcher artifactByLabelSearcher) {
        // Anonymous builder subclass; both source and target are multi-value types, the same ones
        // the constructor passes to super.
        return new ValueToArtifactHandleMappingConfigurationValueTransformationBuilder<List<ValueWithLabel>, List<ContainerLink>>(
                ID, LABEL, ValueType.createMultiValueType(ValueWithLabel.class),
                ValueType.createMultiValueType(ContainerLink.class), valueMappingValueFormatter) {

            @Override
            protected ValueTransformation<List<ValueWithLabel>, List<ContainerLink>> createTransformation(
                    ValueToArtifactHandleMappingConfiguration configuration) {
                // checkNotNull makes a null configuration throw a NullPointerException here
                // instead of reaching the delegate.
                return new MultiValueWithLabelToMultiHandleBasedContainerLinkAppendValueTransformation(
                        Preconditions.checkNotNull(configuration), artifactHandleWithSummaryProvider, valueMappingValueFormatter,
                        containerLookupService, stringToContainerLinkValueTransformation, artifactByLabelSearcher);
            }

            @Override
            protected ValueTransformationBuilder<ValueToArtifactHandleMappingConfiguration, List<ValueWithLabel>, List<ContainerLink>> newUnconfiguredBuilder() {
                // A fresh builder with the same five collaborators and no configuration.
                return builder(artifactHandleWithSummaryProvider, valueMappingValueFormatter, containerLookupService,
                        stringToContainerLinkValueTransformation, artifactByLabelSearcher);
            }

            @Override
            protected ValueToArtifactHandleMappingConfiguration defaultConfiguration() {
                // Default configuration built from an empty list, false and an empty Optional.
                return new ValueToArtifactHandleMappingConfiguration(ImmutableList.of(), false, Optional.empty());
            }
        };
    }

    /**
     * Package-private constructor; outside the package instances come from builder.
     */
    MultiValueWithLabelToMultiHandleBasedContainerLinkAppendValueTransformation(
            ValueToArtifactHandleMappingConfiguration configuration,
            final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            ValueMappingValueFormatter valueMappingValueFormatter, ContainerLookupService containerLookupService,
            StringToContainerLinkValueTransformation stringToContainerLinkValueTransformation,
            ArtifactByLabelSearcher artifactByLabelSearcher) {
        super(ID, LABEL, ValueType.createMultiValueType(ValueWithLabel.class),
                ValueType.createMultiValueType(ContainerLink.class));

        // The delegate receives all constructor arguments, so no collaborator is stored on this
        // instance directly.
        delegate = new ValueWithLabelToHandleBasedContainerLinkValueTransformation(configuration,
                artifactHandleWithSummaryProvider, valueMappingValueFormatter, containerLookupService,
                stringToContainerLinkValueTransformation, artifactByLabelSearcher);
    }

    @Override
    @Nullable
    public List<ContainerLink> transform(ValueTransformationContext context, @Nullable List<ValueWithLabel> value)
            throws ValidationException {
        // A new ListAppendValueTransformer is created per call and given the context, the raw list
        // (possibly null) and transformValues as the per-list conversion.
        return new ListAppendValueTransformer<>().transform(context, value,
                this::transformValues);
    }

    @Override
    public ValueTransformationBuilder<?, List<ValueWithLabel>, List<ContainerLink>> copy() {
        // Every collaborator, the string-to-container-link transformation included, is read from
        // the delegate before the builder is configured with the delegate's configuration.
        return builder(delegate.getArtifactHandleWithSummaryProvider(), delegate.getValueMappingValueFormatter(),
                delegate.getContainerLookupService(), delegate.getStringToContainerLinkValueTransformation(),
                delegate.getArtifactByLabelSearcher()).configure(delegate.getConfiguration());
    }

    @Override
    protected boolean satisfiesAdditionalConstraints(List<Field<?>> sourceFields, List<Field<?>> targetFields) {
        // The lambda ignores the source field s and checks only the target field t with the
        // handle-based container link predicate.
        return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate(sourceFields, targetFields,
                (s, t) -> ContainerLinkTypePredicate.isHandleBased().test(t));
    }

    /**
     * Package-private access to the configuration held by the delegate.
     */
    ValueToArtifactHandleMappingConfiguration getConfiguration() {
        return delegate.getConfiguration();
    }

    /**
     * Does the per-list work handed to ListAppendValueTransformer: a null list becomes an empty
     * ImmutableList, otherwise each element is converted by the delegate and null links are
     * dropped, keeping input order.
     */
    private List<ContainerLink> transformValues(ValueTransformationContext context,
            @Nullable List<ValueWithLabel> value) {
        return value == null
                ? ImmutableList.of()
                : value.stream()
                        .map(v -> delegate.transform(context, v))
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList());
    }

}
